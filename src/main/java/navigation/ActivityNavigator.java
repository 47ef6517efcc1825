/*
 * Replaces the next activity transition with a fade; it takes effect when called right after
 * startActivity or finish.
 */
package navigation;

import android.app.Activity;

/**
 * The transition shown between the app's activities.
 */
public final class ActivityNavigator {
    public static void applyTransition(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
