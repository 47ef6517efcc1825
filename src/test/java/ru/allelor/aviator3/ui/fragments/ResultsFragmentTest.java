/*
 * Tests the results screen reached from the menu. A test writes rows straight into ResultsDatabase
 * before opening the screen, then reads each RecyclerView row's score and name. Other checks cover
 * the back button and an empty table.
 */
package ru.allelor.aviator3.ui.fragments;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.aviator.classic.Smetana.R;

import data.ResultsDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.allelor.aviator3.Host;
import ru.allelor.aviator3.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ResultsFragmentTest {
    /**
     * Starts at the menu and clicks the results button; callers must have written any rows before
     * this, since the list is filled when the screen opens.
     */
    private MainActivity openResults() {
        MainActivity activity = Host.startAtMenu().get();
        Host.click(activity, R.id.btnResults);
        return activity;
    }

    @Test
    public void savedResultsAreListedByScoreAndBackReturns() {
        ResultsDatabase results = new ResultsDatabase(RuntimeEnvironment.getApplication(), null);
        // Scores are stored as strings.
        results.insertResult("Ann", "7");
        results.insertResult("Empty name", "2");
        results.insertResult("Bob", "12");
        MainActivity activity = openResults();

        RecyclerView list = activity.findViewById(R.id.rvResults);
        // The expected order 2, 7, 12 is numeric ascending. Sorting by the strings would give
        // "12", "2", "7", so this also checks that scores are compared as numbers.
        String[] expected = {"2 Empty name", "7 Ann", "12 Bob"};
        // getChildCount counts rows that are laid out, so all three rows must fit on screen for
        // this to equal the row count.
        assertEquals(expected.length, list.getChildCount());
        for (int row = 0; row < expected.length; row++) {
            TextView score = list.getChildAt(row).findViewById(R.id.tvResultScore);
            TextView name = list.getChildAt(row).findViewById(R.id.tvResultName);
            assertEquals(expected[row], score.getText() + " " + name.getText());
        }

        // The back button returns navigation to the menu.
        Host.click(activity, R.id.btnBack);
        assertEquals(R.id.MainFragment, Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId());
    }

    @Test
    public void noResultsGiveAnEmptyList() {
        RecyclerView list = openResults().findViewById(R.id.rvResults);
        // With no rows, the adapter reports zero items rather than failing.
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
