/*
 * Plays rounds on MainActivity under Robolectric, each test starting from the menu and pressing
 * Play. The tests drive the board both through its frame loop, by advancing the main looper's
 * clock, and directly through step with hand-placed obstacles, then read the score text, heart
 * pictures, result dialog and saved rows. GameFragment's static flags, lives and score are shared
 * between the test, the fragment and the board.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.navigation.Navigation;

import com.aviator.classic.Smetana.R;

import data.ResultsDatabase;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ru.allelor.aviator3.Host;
import ru.allelor.aviator3.ui.MainActivity;
import ru.allelor.aviator3.ui.fragments.GameFragment;

@RunWith(RobolectricTestRunner.class)
public class GameRoundTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void play() {
        controller = Host.startAtMenu();
        activity = controller.get();
        Host.click(activity, R.id.btnPlay);
    }

    // Lives and score are static: a board left running would change them in the next test.
    @After
    public void close() {
        // Closing destroys the activity, which detaches the board and removes its frame callback.
        controller.close();
    }

    private GameBoardView board() {
        ViewGroup container = activity.findViewById(R.id.gameContainer);
        // The container must hold only the board, so getChildAt(0) is the view under test.
        assertEquals(1, container.getChildCount());
        return (GameBoardView) container.getChildAt(0);
    }

    private void touch(int id, int action) {
        long now = SystemClock.uptimeMillis();
        // Sends the touch straight to the button at 0,0; the tests then check the pressed flag it
        // should set or clear.
        activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, 0, 0));
    }

    private int picture(int id) {
        // Reads, through Robolectric's shadow, the drawable resource an ImageView's picture was
        // made from.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void accept(String name) {
        // Types the name into the latest dialog, accepts it and expects the menu, MainFragment, to
        // show again.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etName)).setText(name);
        dialog.findViewById(R.id.btnAccept).performClick();
        Host.idle();
        assertEquals(R.id.MainFragment, Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId());
    }

    private String savedRows() {
        StringBuilder rows = new StringBuilder();
        try (Cursor cursor = new ResultsDatabase(RuntimeEnvironment.getApplication(), null).query()) {
            while (cursor.moveToNext()) {
                // Each row becomes name=score; so a name X with score 1 gives X=1;.
                rows.append(cursor.getString(0)).append('=').append(cursor.getString(1)).append(';');
            }
        }
        return rows.toString();
    }

    @Test
    public void roundMovesScoresCostsLivesAndSavesTheResult() {
        GameBoardView board = board();
        View container = activity.findViewById(R.id.gameContainer);
        assertEquals(container.getWidth(), board.getLayoutParams().width);
        assertEquals(container.getHeight(), board.getLayoutParams().height);
        assertEquals(3, (int) GameFragment.lives.getValue());
        assertEquals("0", ((TextView) activity.findViewById(R.id.tvScore)).getText().toString());

        float left = board.plane.left;
        touch(R.id.btnRight, MotionEvent.ACTION_DOWN);
        assertTrue(GameFragment.rightPressed);
        // 300 ms of looper time runs about 18 frames of 16 ms with the right arrow held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        touch(R.id.btnRight, MotionEvent.ACTION_UP);
        assertFalse(GameFragment.rightPressed);
        assertTrue(board.plane.left > left);

        // Clearing drops any obstacles the frame loop spawned, so only the placed one counts.
        board.obstacles.clear();
        // This obstacle sits 1 pixel below the plane and is still below it after one fall, so it
        // counts as passed and the score becomes 1.
        board.obstacles.add(new RectF(board.plane.left, board.plane.bottom + 1, board.plane.right, board.plane.bottom + 2));
        board.step();
        assertEquals("1", ((TextView) activity.findViewById(R.id.tvScore)).getText().toString());

        int[] hearts = {R.id.imgHealth1, R.id.imgHealth2, R.id.imgHealth3};
        for (int heart : hearts) {
            assertEquals(R.drawable.img_health, picture(heart));
            board.obstacles.clear();
            // A copy of the plane's rectangle still overlaps it after one fall while speed is
            // below the plane's height, so each step is a hit costing one heart.
            board.obstacles.add(new RectF(board.plane));
            board.step();
            assertEquals(R.drawable.img_health_no, picture(heart));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("1", ((TextView) dialog.findViewById(R.id.tvResultWin)).getText().toString());
        // After the third hit the test expects the result dialog with the score, and lives reading
        // 3 again.
        assertEquals(3, (int) GameFragment.lives.getValue());

        accept("Ann");
        // Exactly one row is expected, so each test begins with no saved results.
        assertEquals("Ann=1;", savedRows());
    }

    @Test
    public void finishShowsTheScoreAndAnEmptyNameIsSavedAsSuch() {
        activity.findViewById(R.id.imgFinish).performClick();
        // Tapping Finish brings up the result dialog with the current score, 0.
        assertEquals("0", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvResultWin)).getText().toString());
        accept("");
        assertEquals("Empty name=0;", savedRows());
    }

    @Test
    public void planeStaysOnTheBoardAndObstaclesFallFromTheTop() {
        GameBoardView board = board();
        board.obstacles.clear();
        GameFragment.leftPressed = true;
        // Each frame moves the plane 2 × height/120, so 200 frames cover over three board heights
        // and end at the clamp unless the board is far wider than tall.
        for (int frame = 0; frame < 200; frame++) {
            board.step();
        }
        GameFragment.leftPressed = false;
        assertEquals(0f, board.plane.left, 0f);
        GameFragment.rightPressed = true;
        for (int frame = 0; frame < 200; frame++) {
            board.step();
        }
        GameFragment.rightPressed = false;
        // The right edge is compared with a tolerance, as boardWidth minus right is added in float
        // arithmetic.
        assertEquals(board.getLayoutParams().width, board.plane.right, 0.01f);

        board.obstacles.clear();
        // Spawns come at most SPAWN_FRAMES frames apart, so this loop finds one before it ends.
        for (int frame = 0; frame < GameBoardView.SPAWN_FRAMES && board.obstacles.isEmpty(); frame++) {
            board.step();
        }
        RectF obstacle = board.obstacles.get(0);
        assertTrue(obstacle.left >= 0 && obstacle.right <= board.getLayoutParams().width);
        // A new obstacle has fallen one step, less than its own height, so its top is still above
        // the board.
        assertTrue(obstacle.top < 0);
    }

    @Test
    public void leversSwapTheirPictures() {
        // Each lever click toggles its side: one click enables the arrow picture and flips the
        // lever, a second restores both.
        activity.findViewById(R.id.imgSwichLeft).performClick();
        activity.findViewById(R.id.imgSwichRight).performClick();
        assertEquals(R.drawable.img_switch_left_enabled, picture(R.id.imgLeft));
        assertEquals(R.drawable.img_switchup, picture(R.id.imgSwichLeft));
        assertEquals(R.drawable.img_switch_right_enabled, picture(R.id.imgRight));
        assertEquals(R.drawable.img_switchdown, picture(R.id.imgSwichRight));

        activity.findViewById(R.id.imgSwichLeft).performClick();
        activity.findViewById(R.id.imgSwichRight).performClick();
        assertEquals(R.drawable.img_switch_left_disabled, picture(R.id.imgLeft));
        assertEquals(R.drawable.img_switchdown, picture(R.id.imgSwichLeft));
        assertEquals(R.drawable.img_switch_right_disabled, picture(R.id.imgRight));
        assertEquals(R.drawable.img_switchup, picture(R.id.imgSwichRight));
    }
}
