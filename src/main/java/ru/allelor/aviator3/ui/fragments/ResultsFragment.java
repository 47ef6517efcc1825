/*
 * Shows the saved results. It reads every row that ResultsDatabase.query returns as (name, score)
 * strings, orders them by the whole number in front of "x" in the score, lowest first, and passes
 * (score, name) pairs to ResultsAdapter. The adapter and layout manager are set up before the rows
 * are loaded, and the back button pops the back stack.
 */
package ru.allelor.aviator3.ui.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aviator.classic.Smetana.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import base.BaseFragment;

import kotlin.Pair;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import adapters.ResultsAdapter;

import data.ResultsDatabase;

import ids.ViewIds;

public final class ResultsFragment extends BaseFragment {
    /**
     * Created in onViewCreated before loadResults runs, so the null check there passes on the
     * normal path.
     */
    private ResultsAdapter adapter;
    private SharedPreferences prefs;
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    private static final void onBackClick(ResultsFragment resultsFragment, View view) {
        resultsFragment.findNavController().popBackStack();
    }

    /**
     * Walks the cursor from its first row to its last; a null cursor or one with no rows gives an
     * empty list, which is still submitted. The cursor is closed after the list is handed over.
     */
    private final void loadResults() {
        ArrayList<Pair<String, String>> results = new ArrayList<>();
        Cursor query = new ResultsDatabase(requireContext(), null).query();
        boolean hasNext = false;
        if (query != null && query.moveToNext()) {
            hasNext = true;
        }
        while (hasNext) {
            ResultsDatabase.Columns columns = ResultsDatabase.columns;
            // Column indexes are looked up by name on each row, using the names
            // ResultsDatabase.columns gives.
            String name = query.getString(query.getColumnIndex(columns.nameColumn()));
            String score = query.getString(query.getColumnIndex(columns.scoreColumn()));
            results.add(new Pair<>(name, score));

            hasNext = query.moveToNext();
        }
        if (this.adapter != null) {
            // toList hands the adapter its own list rather than the one being built here.
            this.adapter.submitList(CollectionsKt.toList(sortResults(results)));
        }
        if (query != null) {
            query.close();
        }
    }

    // Turns the text before "x" into a whole number, sorts by it and returns (score, name) pairs
    private final ArrayList<Pair<String, String>> sortResults(ArrayList<Pair<String, String>> results) {
        ArrayList<Pair<String, Integer>> scored = new ArrayList<>();
        Iterator<Pair<String, String>> resultIterator = results.iterator();
        while (resultIterator.hasNext()) {
            Pair<String, String> result = resultIterator.next();
            // Worked examples: "12.7x" becomes "12.7", then 12.7f, then 12 after truncation, and
            // "5" with no "x" is parsed whole as 5. A text that is not a number before "x" makes
            // parseFloat throw NumberFormatException, which ends the load.
            scored.add(new Pair<>(result.getFirst(), Integer.valueOf((int) Float.parseFloat(StringsKt.substringBefore(result.getSecond(), "x", result.getSecond())))));
        }
        if (scored.size() > 1) {
            // Collections sorting is stable, so equal scores keep the database row order.
            CollectionsKt.sortWith(scored, new ScoreComparator());
        }
        ArrayList<Pair<String, String>> sorted = new ArrayList<>();
        Iterator<Pair<String, Integer>> scoredIterator = scored.iterator();
        while (scoredIterator.hasNext()) {
            Pair<String, Integer> entry = scoredIterator.next();
            // The pair order is flipped to (score, name), and the score is the truncated number,
            // so "12.7x" is shown as "12".
            sorted.add(new Pair<>(String.valueOf(entry.getSecond()), entry.getFirst()));
        }
        return sorted;
    }

    @Override
    protected void onViewCreated(View view, boolean restored) {
        // The same "RESULTS" file the other screens open.
        this.prefs = requireContext().getSharedPreferences("RESULTS", Context.MODE_PRIVATE);
        this.adapter = new ResultsAdapter();
        ((RecyclerView) findCachedView(ViewIds.rvResults)).setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false));
        ((RecyclerView) findCachedView(ViewIds.rvResults)).setAdapter(this.adapter);
        ((ImageView) findCachedView(ViewIds.btnBack)).setOnClickListener(backButton -> onBackClick(this, backButton));
        // Runs last, after the adapter is attached, so the submitted list reaches the
        // RecyclerView.
        loadResults();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_results;
    }

    /**
     * Cached lookup: a hit returns the stored view, a miss searches getView and caches only a view
     * it finds.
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
        // The cache is cleared so the next view is looked up again.
        clearViewCache();
    }

    @Override
    public void clearViewCache() {
        this.viewCache.clear();
    }

}
