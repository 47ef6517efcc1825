/*
 * Covers three entry points that other code calls directly rather than through the screens. It
 * checks the intent MainActivity's companion start sends, a Kotlin view extension that stores a
 * fragment in a view tag, and the dependency list of the data-binding mapper.
 */
package ru.allelor.aviator3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.view.ViewTagKt;
import app.view.ViewTags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.allelor.aviator3.ui.MainActivity;
import ru.allelor.aviator3.ui.fragments.MainFragment;

@RunWith(RobolectricTestRunner.class)
public class OtherCodeCallsTest {
    @Test
    public void startOpensMainActivityInANewClearedTaskWithTheTransition() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The Kotlin companion function is reached from Java through the Companion field; the
        // plain caller activity records the intent instead of launching anything.
        MainActivity.Companion.start(caller);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The flags are compared with equals, so any extra flag beyond NEW_TASK | CLEAR_TASK also
        // fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
        // The enter animation shows that the start also calls overridePendingTransition with the
        // framework fade-in.
        assertEquals(android.R.anim.fade_in, shadowOf(caller).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void setFragmentTagsTheViewWithItsOwner() {
        View view = new View(RuntimeEnvironment.getApplication());
        MainFragment owner = new MainFragment();
        // The Kotlin top-level extension compiles to a static method on ViewTagKt that takes the
        // view as its first argument.
        ViewTagKt.setFragment(view, owner);
        // assertSame demands the very same fragment object under the ViewTags.fragment key, not an
        // equal one.
        assertSame(owner, view.getTag(ViewTags.fragment));
    }

    @Test
    public void dataBinderMapperDependsOnTheBaseAdapters() {
        // Each call builds a new mapper; the app's mapper must declare exactly one dependency.
        assertEquals(1, new DataBinderMapperImpl().collectDependencies().size());
        // That single dependency must be the data-binding library's base-adapters mapper.
        assertTrue(new DataBinderMapperImpl().collectDependencies().get(0)
                instanceof androidx.databinding.library.baseAdapters.DataBinderMapperImpl);
    }
}
