/*
 * Tests the privacy screen shown before the menu. Acceptance is stored in the Paper book under
 * "accept_privacy", and the fixture wipes that book before each test so every test starts as a
 * first install. The tests cover the first start, accepting with Next, and a later start that
 * skips straight to the menu.
 */
package ru.allelor.aviator3.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.aviator.classic.Smetana.R;

import io.paperdb.Paper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.allelor.aviator3.Host;
import ru.allelor.aviator3.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class NextFragmentTest {
    // Paper keeps its books across tests in one process, unlike a newly installed app.
    @Before
    public void freshInstall() {
        // destroy() removes every key in the default book, including "accept_privacy".
        Paper.book().destroy();
    }

    @Test
    public void firstStartShowsPrivacyWhosePolicyWordOpensPolicy() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavController nav = Navigation.findNavController(activity, R.id.nav_host_fragment);
        // With no stored acceptance, the start destination is the privacy screen, shown full
        // screen with the action bar hidden.
        assertEquals(R.id.NextFragment, nav.getCurrentDestination().getId());
        assertFalse(activity.getSupportActionBar().isShowing());
        // FLAG_FULLSCREEN is one bit in the window flags, so it is tested with a mask rather than
        // with equality.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        TextView text = activity.findViewById(R.id.tvText);
        Spanned spanned = (Spanned) text.getText();
        // The text must carry exactly one clickable span, and the text under it must be the word
        // "policy".
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals("policy", spanned.subSequence(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])).toString());
        // The span's handler is called directly instead of simulating a touch at its position; the
        // idle lets the navigation it triggers complete.
        links[0].onClick(text);
        Host.idle();
        assertEquals(R.id.PoliticFragment, nav.getCurrentDestination().getId());
    }

    @Test
    public void nextStoresAcceptanceAndOpensMenuWithNoWayBack() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.click(activity, R.id.btnNext);

        // Only the key's presence is checked, not the value stored under it.
        assertTrue(Paper.book().exist("accept_privacy"));
        assertEquals(R.id.MainFragment, Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId());
        // Back from the menu finishes the activity. That proves the privacy screen was removed
        // from the back stack, since otherwise back would return to it.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterStartForwardsToMenu() {
        // Presets acceptance the way an earlier run would have stored it, as the string "true".
        Paper.book().write("accept_privacy", "true");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The forward to the menu is not complete after setup alone, so the looper is idled before
        // checking the destination.
        Host.idle();
        assertEquals(R.id.MainFragment, Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId());
    }
}
