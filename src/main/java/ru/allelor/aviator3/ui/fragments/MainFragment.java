/*
 * Shows the main menu. Three of its buttons move to the policy, results and game screens through
 * navigation actions. The exit button opens ExitConfirmDialogFragment with two functions:
 * ExitAppListener, which finishes the activity, and the shared DismissDialogListener, which only
 * closes the dialog. Views are found through a per-fragment cache that is emptied when the view is
 * destroyed.
 */
package ru.allelor.aviator3.ui.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import com.aviator.classic.Smetana.R;

import java.util.LinkedHashMap;
import java.util.Map;

import base.BaseFragment;

import app.dialog.ExitConfirmDialogFragment;

import ids.ViewIds;

public final class MainFragment extends BaseFragment {
    private SharedPreferences prefs;
    /**
     * Id-to-view cache filled by findCachedView and cleared in onDestroyView.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    private final void setupClickListeners() {
        ((ImageView) findCachedView(ViewIds.btnPolicy)).setOnClickListener(view -> onPolicyClick(this, view));
        ((ImageView) findCachedView(ViewIds.btnExit)).setOnClickListener(view -> onExitClick(this, view));
        ((ImageView) findCachedView(ViewIds.btnResults)).setOnClickListener(view -> onResultsClick(this, view));
        ((ImageView) findCachedView(ViewIds.btnPlay)).setOnClickListener(view -> onPlayClick(this, view));
    }

    private static final void onPolicyClick(MainFragment mainFragment, View view) {
        // Each navigate call uses an action id that starts at MainFragment, so it is valid only
        // while this fragment is the current destination.
        mainFragment.findNavController().navigate(R.id.action_MainFragment_to_PoliticFragment);
    }

    private static final void onExitClick(MainFragment mainFragment, View view) {
        // The tag CloseAlertDialog names the dialog in the activity's fragment manager; which of
        // the two functions runs, and when, is decided by the dialog class.
        new ExitConfirmDialogFragment(new ExitAppListener(mainFragment), DismissDialogListener.INSTANCE).show(mainFragment.requireActivity().getSupportFragmentManager(), "CloseAlertDialog");
    }

    private static final void onResultsClick(MainFragment mainFragment, View view) {
        mainFragment.findNavController().navigate(R.id.action_MainFragment_to_ResultsFragment);
    }

    private static final void onPlayClick(MainFragment mainFragment, View view) {
        mainFragment.findNavController().navigate(R.id.action_MainFragment_to_GameFragment);
    }

    @Override
    protected void onViewCreated(View view, boolean restored) {
        // This is the same "RESULTS" file the game and results screens open.
        this.prefs = requireContext().getSharedPreferences("RESULTS", Context.MODE_PRIVATE);
        setupClickListeners();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    /**
     * Returns the cached view, or looks it up under getView and caches it; a null root or an
     * unknown id gives null and is not cached.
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
        // Emptying the cache after super stops the next view from receiving views of the old
        // layout.
        clearViewCache();
    }

    @Override
    public void clearViewCache() {
        this.viewCache.clear();
    }

}
