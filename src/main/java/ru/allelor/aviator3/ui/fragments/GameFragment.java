/*
 * Runs the game screen: once the container has been laid out it adds a GameBoardView sized to it,
 * and it mirrors the static lives and score LiveData into heart images and the score text. The
 * arrow buttons write the static leftPressed and rightPressed flags, and each switch image toggles
 * its own pictures. When lives reaches zero or below, or the finish image is tapped, a result
 * dialog saves a name with the score to ResultsDatabase and, on dismissal, pops the back stack.
 * setupGameListeners runs from both onViewCreated and onResume, so each step in it has to tolerate
 * repeat calls.
 */
package ru.allelor.aviator3.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.MutableLiveData;

import com.aviator.classic.Smetana.R;

import java.util.LinkedHashMap;
import java.util.Map;

import base.BaseFragment;

import game.GameBoardView;

import ids.ViewIds;

import data.ResultsDatabase;

public final class GameFragment extends BaseFragment {
    public static final Companion Companion = new Companion();
    /**
     * Static, so the value persists across fragment instances and can be set from anywhere in the
     * process; the observer below treats 2, 1, 0 and negative values specially, and 3 is the value
     * restored after a round.
     */
    public static MutableLiveData<Integer> lives = new MutableLiveData<>();
    /**
     * Static like lives; each change is written into tvScore, and it is set back to 0 when a round
     * ends.
     */
    public static MutableLiveData<Integer> score = new MutableLiveData<>();
    /**
     * Static flags set by the arrow buttons' touch handlers; each is true from a press until the
     * matching release or cancel.
     */
    public static boolean leftPressed;
    public static boolean rightPressed;
    /**
     * True once this instance has added its GameBoardView to the container.
     */
    private boolean boardAdded;
    /**
     * These two only drive the switch images here; each click flips one of them.
     */
    private boolean leftSwitchOn;
    /**
     * True while a result dialog is open; set in showResultDialog and cleared by the dismiss
     * listener.
     */
    private boolean resultShown;
    private boolean rightSwitchOn;
    private SharedPreferences resultsPrefs;
    /**
     * Id-to-view cache filled by findCachedView and emptied in onDestroyView, so views of a
     * destroyed layout are not handed out.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * Wires the board, the finish button, the LiveData observers and the arrow buttons; it runs
     * once from onViewCreated and again on every onResume.
     */
    private final void setupGameListeners() {
        ((ConstraintLayout) findCachedView(ViewIds.gameContainer)).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Measured sizes are only known after layout, so the board is built here; removing the
            // listener first makes each registration fire once.
            @Override
            public void onGlobalLayout() {
                ((ConstraintLayout) findCachedView(ViewIds.gameContainer)).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // onViewCreated and onResume each register a listener, and both can fire on the
                // same first layout pass: the first adds the board and sets the flag, and the
                // second skips.
                if (!boardAdded) {
                    ((ConstraintLayout) findCachedView(ViewIds.gameContainer)).addView(new GameBoardView(requireContext(), Integer.valueOf(((ConstraintLayout) findCachedView(ViewIds.gameContainer)).getMeasuredWidth()), Integer.valueOf(((ConstraintLayout) findCachedView(ViewIds.gameContainer)).getMeasuredHeight())));
                    boardAdded = true;
                }
                ((ConstraintLayout) findCachedView(ViewIds.gameContainer)).setClipToOutline(true);
            }
        });

        ((ImageView) findCachedView(ViewIds.imgFinish)).setOnClickListener(view -> onFinishClick(this, view));

        // Observers of an earlier call are removed first, so each change runs them once.
        lives.removeObservers(this);
        score.removeObservers(this);
        // Two and one lives dim one heart each; zero or fewer ends the round and resets the game state.
        lives.observe(this, livesLeft -> {
            // Worked cases: 2 dims heart 1 and 1 dims heart 2, each leaving the other hearts
            // alone.
            if (livesLeft != null && livesLeft == 2) {
                ((ImageView) findCachedView(ViewIds.imgHealth1)).setImageResource(R.drawable.img_health_no);
            } else if (livesLeft != null && livesLeft == 1) {
                ((ImageView) findCachedView(ViewIds.imgHealth2)).setImageResource(R.drawable.img_health_no);
            } else {
                // Here the value is neither 2 nor 1: 3 or any other positive value returns
                // unchanged, a negative value also dims hearts 1 and 2 because it may have skipped
                // the 2 and 1 steps, and 0 goes straight to heart 3.
                if (livesLeft == null || livesLeft != 0) {
                    if (livesLeft >= 0) {
                        return;
                    }
                    ((ImageView) findCachedView(ViewIds.imgHealth1)).setImageResource(R.drawable.img_health_no);
                    ((ImageView) findCachedView(ViewIds.imgHealth2)).setImageResource(R.drawable.img_health_no);
                }
                ((ImageView) findCachedView(ViewIds.imgHealth3)).setImageResource(R.drawable.img_health_no);
                // The text is read before score is reset below, so the dialog shows the final
                // score.
                showResultDialog(((TextView) findCachedView(ViewIds.tvScore)).getText().toString());
                // Setting 3 lands in the early return above, so this reset leaves the heart images
                // as they are.
                lives.setValue(3);
                // Through the score observer this sets tvScore to 0; the dialog already holds the
                // old text.
                score.setValue(0);
            }
        });
        // A null value would show as the text null, since String.valueOf takes the Object overload
        // here.
        score.observe(this, value -> ((TextView) findCachedView(ViewIds.tvScore)).setText(String.valueOf(value)));
        ((ImageView) findCachedView(ViewIds.btnLeft)).setOnTouchListener((view, event) -> onLeftTouch(view, event));
        ((ImageView) findCachedView(ViewIds.btnRight)).setOnTouchListener((view, event) -> onRightTouch(view, event));
    }

    /**
     * Ends the round on demand with the shown score; unlike the lives path, it does not reset
     * lives or score.
     */
    private static final void onFinishClick(GameFragment gameFragment, View view) {
        gameFragment.showResultDialog(((TextView) gameFragment.findCachedView(ViewIds.tvScore)).getText().toString());
    }

    /**
     * ACTION_DOWN sets the flag; ACTION_UP and ACTION_CANCEL both clear it; any other action
     * keeps the flag as it is.
     * Returning true on every action keeps the rest of the gesture coming to this view.
     */
    private static final boolean onLeftTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
                return true;
            }
            leftPressed = false;
            return true;
        }
        leftPressed = true;
        return true;
    }

    /**
     * Same rules as onLeftTouch, applied to rightPressed.
     */
    private static final boolean onRightTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
                return true;
            }
            rightPressed = false;
            return true;
        }
        rightPressed = true;
        return true;
    }

    /**
     * Called only from onViewCreated; the switches' on/off values live in this instance.
     */
    private final void setupSwitchListeners() {
        ((ImageView) findCachedView(ViewIds.imgSwichLeft)).setOnClickListener(view -> onLeftSwitchClick(this, view));
        ((ImageView) findCachedView(ViewIds.imgSwichRight)).setOnClickListener(view -> onRightSwitchClick(this, view));
    }

    /**
     * Flips leftSwitchOn, then shows either the enabled image with the lever up or the disabled
     * image with the lever down.
     */
    private static final void onLeftSwitchClick(GameFragment gameFragment, View view) {
        boolean enabled = !gameFragment.leftSwitchOn;
        gameFragment.leftSwitchOn = enabled;
        if (enabled) {
            ((ImageView) gameFragment.findCachedView(ViewIds.imgLeft)).setImageResource(R.drawable.img_switch_left_enabled);
            ((ImageView) gameFragment.findCachedView(ViewIds.imgSwichLeft)).setImageResource(R.drawable.img_switchup);
            return;
        }
        ((ImageView) gameFragment.findCachedView(ViewIds.imgLeft)).setImageResource(R.drawable.img_switch_left_disabled);
        ((ImageView) gameFragment.findCachedView(ViewIds.imgSwichLeft)).setImageResource(R.drawable.img_switchdown);
    }

    /**
     * Mirror of the left switch with the lever pictures swapped: on shows img_switchdown, off
     * shows img_switchup.
     */
    private static final void onRightSwitchClick(GameFragment gameFragment, View view) {
        boolean enabled = !gameFragment.rightSwitchOn;
        gameFragment.rightSwitchOn = enabled;
        if (enabled) {
            ((ImageView) gameFragment.findCachedView(ViewIds.imgRight)).setImageResource(R.drawable.img_switch_right_enabled);
            ((ImageView) gameFragment.findCachedView(ViewIds.imgSwichRight)).setImageResource(R.drawable.img_switchdown);
            return;
        }
        ((ImageView) gameFragment.findCachedView(ViewIds.imgRight)).setImageResource(R.drawable.img_switch_right_disabled);
        ((ImageView) gameFragment.findCachedView(ViewIds.imgSwichRight)).setImageResource(R.drawable.img_switchup);
    }

    /**
     * Does nothing while a dialog is open; otherwise it builds dialog_win with the result text, a
     * transparent window background, an accept button that saves the result and a dismiss listener
     * that leaves the screen.
     */
    private final void showResultDialog(String result) {
        if (!resultShown) {
            Dialog dialog = new Dialog(requireContext());
            dialog.setContentView(R.layout.dialog_win);
            ((TextView) dialog.findViewById(R.id.tvResultWin)).setText(result);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
            }
            ((AppCompatButton) dialog.findViewById(R.id.btnAccept)).setOnClickListener(view -> onAcceptClick(this, dialog, result, view));
            dialog.setOnDismissListener(dialogInterface -> onResultDialogDismiss(this, dialogInterface));
            // Set before show, so a finish tap or a lives change arriving while the dialog is up
            // is ignored.
            resultShown = true;
            dialog.show();
        }
    }

    /**
     * Saves the name typed in etName, or "Empty name" when it is empty, together with the result
     * text; for example ("", "12") is stored as ("Empty name", "12"). A name of spaces has a
     * length above zero and is kept. The dismiss that follows triggers onResultDialogDismiss.
     */
    private static final void onAcceptClick(GameFragment gameFragment, Dialog dialog, String result, View view) {
        ResultsDatabase resultsDatabase = new ResultsDatabase(gameFragment.requireContext(), null);
        EditText editText = (EditText) dialog.findViewById(R.id.etName);
        CharSequence text = editText.getText().toString();
        boolean hasName = false;
        if (!(text == null || text.length() == 0)) {
            hasName = true;
        }
        resultsDatabase.insertResult(hasName ? editText.getText().toString() : "Empty name", result);
        dialog.dismiss();
    }

    /**
     * Runs on every dismissal, whether from accept or any other way of closing, so closing without
     * accepting saves nothing but still leaves the game screen.
     */
    private static final void onResultDialogDismiss(GameFragment gameFragment, DialogInterface dialogInterface) {
        gameFragment.resultShown = false;
        gameFragment.findNavController().popBackStack();
    }

    /**
     * When the container has more than two children it removes only the child at index 1, so each
     * resume lowers the count by at most one.
     */
    private final void removeExtraBoardView() {
        if (((ConstraintLayout) findCachedView(ViewIds.gameContainer)).getChildCount() > 2) {
            ((ConstraintLayout) findCachedView(ViewIds.gameContainer)).removeViewAt(1);
        }
    }

    @Override
    protected void onViewCreated(View view, boolean restored) {
        // The same setup runs again in onResume, where its observers are replaced rather than
        // added.
        setupGameListeners();
        setupSwitchListeners();
        // The other screens open the same "RESULTS" file.
        this.resultsPrefs = requireContext().getSharedPreferences("RESULTS", Context.MODE_PRIVATE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_game;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onViewCreated, so the removeObservers calls in setupGameListeners keep one
        // observer per LiveData; each call still registers one more layout listener.
        setupGameListeners();
        removeExtraBoardView();
    }

    /**
     * Returns the cached view, or finds it under getView and caches it; a null root or an unknown
     * id returns null without caching, so a later call tries again.
     */
    public View findCachedView(int id) {
        View findViewById;
        Map<Integer, View> cache = this.viewCache;
        View view = cache.get(Integer.valueOf(id));
        if (view == null) {
            View rootView = getView();
            if (!(rootView == null || (findViewById = rootView.findViewById(id)) == null)) {
                cache.put(Integer.valueOf(id), findViewById);
                return findViewById;
            }
            view = null;
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after super, so lookups on the next view start fresh.
        clearViewCache();
    }

    @Override
    public void clearViewCache() {
        this.viewCache.clear();
    }

    /**
     * Empty holder with a private constructor; the static Companion field is its only instance.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
