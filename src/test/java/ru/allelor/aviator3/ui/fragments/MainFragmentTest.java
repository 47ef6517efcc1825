/*
 * Tests the main menu. Each test starts at the menu through Host.startAtMenu and keeps its
 * activity and NavController in fields. The tests check that each menu button navigates to its
 * destination, and that the exit button first shows a confirmation dialog.
 */
package ru.allelor.aviator3.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.aviator.classic.Smetana.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.allelor.aviator3.Host;
import ru.allelor.aviator3.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {
    private MainActivity activity;
    private NavController nav;

    /**
     * Runs before every test, so each test begins from a new activity already at the menu.
     */
    @Before
    public void openMenu() {
        activity = Host.startAtMenu().get();
        nav = Navigation.findNavController(activity, R.id.nav_host_fragment);
    }

    @Test
    public void buttonsOpenTheirScreens() {
        // Each row is {button id, expected destination id}; the loop clicks the button and checks
        // where navigation ends up.
        int[][] buttonAndScreen = {{R.id.btnPlay, R.id.GameFragment}, {R.id.btnResults, R.id.ResultsFragment},
                {R.id.btnPolicy, R.id.PoliticFragment}};
        for (int[] pair : buttonAndScreen) {
            Host.click(activity, pair[0]);
            assertEquals(pair[1], nav.getCurrentDestination().getId());
            // Popping the back stack returns to the menu so the next button in the table is on
            // screen again; the idle lets that fragment transaction finish.
            nav.popBackStack();
            Host.idle();
        }
    }

    @Test
    public void exitAsksFirst() {
        // The negative button must dismiss the dialog without finishing the activity, leaving
        // navigation at the menu.
        clickExitDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        assertEquals(R.id.MainFragment, nav.getCurrentDestination().getId());

        // A second click on exit then shows a fresh dialog, and its positive button finishes the
        // activity.
        clickExitDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    /**
     * Opens the exit dialog, presses one of its buttons and checks that it went away. The dialog
     * fragment is found by its "CloseAlertDialog" tag.
     */
    private void clickExitDialogButton(int button) {
        Host.click(activity, R.id.btnExit);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("CloseAlertDialog")).getDialog();
        assertTrue(dialog.isShowing());
        // performClick only posts the dismissal, so the idle is needed before checking isShowing.
        dialog.getButton(button).performClick();
        Host.idle();
        assertFalse(dialog.isShowing());
    }
}
