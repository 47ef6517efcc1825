package ru.allelor.aviator3.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.aviator.classic.Smetana.R;

import io.paperdb.Paper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.allelor.aviator3.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {
    private MainActivity activity;
    private NavController nav;

    @Before
    public void openMenu() {
        Paper.book().write("accept_privacy", "true");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        nav = Navigation.findNavController(activity, R.id.nav_host_fragment);
    }

    @Test
    public void buttonsOpenTheirScreens() {
        int[][] buttonAndScreen = {{R.id.btnPlay, R.id.GameFragment}, {R.id.btnResults, R.id.ResultsFragment},
                {R.id.btnPolicy, R.id.PoliticFragment}};
        for (int[] pair : buttonAndScreen) {
            activity.findViewById(pair[0]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(pair[1], nav.getCurrentDestination().getId());
            nav.popBackStack();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void exitAsksFirst() {
        clickExitDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        assertEquals(R.id.MainFragment, nav.getCurrentDestination().getId());

        clickExitDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    private void clickExitDialogButton(int button) {
        activity.findViewById(R.id.btnExit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("CloseAlertDialog")).getDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
