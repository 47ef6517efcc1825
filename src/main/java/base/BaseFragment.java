/*
 * Splits view setup for each screen: onCreateView inflates the named layout without attaching it,
 * since the fragment manager attaches the view itself, and onViewCreated turns the saved-state
 * bundle into a restored flag for the subclass's own overload, true whenever a bundle was given.
 * findNavController gives the controller of the navigation host holding this fragment.
 */
package base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import app.view.ViewTagOwner;

/**
 * Inflates the layout that the screen names and hands its view on, with whether state was
 * restored.
 */
public abstract class BaseFragment extends Fragment implements ViewTagOwner {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewCreated(view, savedInstanceState != null);
    }

    protected abstract void onViewCreated(View view, boolean restored);

    protected abstract int getLayoutId();

    public abstract void clearViewCache();

    public NavController findNavController() {
        return NavHostFragment.findNavController(this);
    }
}
