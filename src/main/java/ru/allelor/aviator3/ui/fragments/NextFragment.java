/*
 * Shows a privacy acceptance screen. Tapping next stores the "accept_privacy" key through Paper
 * and moves to the main screen, and the word "policy" in the text opens the policy screen. When
 * the view is created and the key already exists, it navigates to the main screen at once, so the
 * screen is passed over after the first acceptance.
 */
package ru.allelor.aviator3.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aviator.classic.Smetana.R;

import io.paperdb.Paper;

import java.util.LinkedHashMap;
import java.util.Map;

import base.BaseFragment;

import ids.ViewIds;

import kotlin.Unit;

import ru.allelor.aviator3.utils.TextLinksKt;

public final class NextFragment extends BaseFragment {
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    private final void setupPolicyListeners() {
        ((ImageView) findCachedView(ViewIds.btnNext)).setOnClickListener(view -> onNextClick(this, view));
        // tvText must already hold the text containing "policy" for makeLink to have something to
        // link.
        TextView textView = (TextView) findCachedView(ViewIds.tvText);
        // Makes the "policy" part of the text clickable and opens the policy screen
        TextLinksKt.makeLink(textView, "policy", clickedText -> {
            findNavController().navigate(R.id.action_NextFragment_to_PoliticFragment);
            return Unit.INSTANCE;
        });
    }

    private static final void onNextClick(NextFragment nextFragment, View view) {
        // Only the key's presence is checked later, so the stored value "true" itself is never
        // read.
        Paper.book().write("accept_privacy", "true");
        nextFragment.findNavController().navigate(R.id.action_NextFragment_to_MainFragment);
    }

    @Override
    protected void onViewCreated(View view, boolean restored) {
        setupPolicyListeners();
        // Listeners are wired first; the navigation here then leaves the screen before the user
        // can use them.
        if (Paper.book().exist("accept_privacy")) {
            findNavController().navigate(R.id.action_NextFragment_to_MainFragment);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_next;
    }

    /**
     * Same cached lookup as the other screens: cached on a hit, and null without caching when
     * there is no root or no match.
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
        // The cache is cleared so a recreated view is searched afresh.
        clearViewCache();
    }

    @Override
    public void clearViewCache() {
        this.viewCache.clear();
    }

}
