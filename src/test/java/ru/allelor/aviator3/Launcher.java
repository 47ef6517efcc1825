/*
 * Starts the app the way Android would and reports what ends up on screen. It starts MainActivity,
 * or WebViewerActivity when the screen property is "web". It lets the main looper run for a fixed
 * while, then walks the window's view tree and any dialog still showing, printing texts, loaded
 * pages and ids. It finishes by drawing the decor view into a bitmap and writing it out as a PNG.
 * The native graphics mode is what lets draw produce real pixels instead of a blank bitmap.
 */
package ru.allelor.aviator3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import ru.allelor.aviator3.ui.MainActivity;
import ru.allelor.aviator3.ui.web.ui.WebViewerActivity;

/**
 * The README's start command, not a test of the suite: boots the app as Android would (the
 * Application, then MainActivity, or WebViewerActivity with -Dscreen=web), prints what the screen
 * shows and saves a picture of it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void start() throws Exception {
        // Any value other than exactly "web", including an unset property (null), selects
        // MainActivity.
        boolean web = "web".equals(System.getProperty("screen"));
        if (web) {
            // Only the web screen binds the measurement service, and it must do so before the
            // activity is built so the binding is in place when the activity starts.
            Host.bindMeasurementService();
        }
        Class<? extends Activity> screen = web ? WebViewerActivity.class : MainActivity.class;
        // setup() drives the activity through create, start, resume and a first layout, so the
        // decor view has a size when it is drawn below.
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        // The predicate never becomes true, so Host.idleUntil always runs its whole budget: 5 for
        // the web screen, which loads a page after id lookups, and 1 otherwise.
        Host.idleUntil(() -> false, web ? 5 : 1);
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
        print(root);
        // Dialogs live in their own window outside the activity's decor view, so the latest one is
        // printed separately, and only while it still shows.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView());
        }
        // The bitmap takes the decor view's laid-out size; Bitmap.createBitmap rejects a width or
        // height of zero.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory, and FileOutputStream fails if target/
        // does not exist there.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/screen.png");
    }

    /**
     * Depth-first walk that prints one line per interesting view, each indented by two spaces.
     */
    private static void print(View view) {
        // Returning before the child loop skips a whole hidden subtree, not just this one view.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with empty text is not printed here; it falls through to the id branch, and
        // it is printed by its id only if it has one.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        } else if (view instanceof WebView) {
            System.out.println("  web page: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view.getId() != View.NO_ID && !(view instanceof ViewGroup)) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
