/*
 * Declares that this module has no data binding layouts of its own. Every lookup returns null or
 * zero, and collectDependencies points the data binding runtime at the base-adapters mapper, which
 * can answer for layouts and BR ids this one does not know.
 */
package ru.allelor.aviator3;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    private static final SparseIntArray emptyIndexes = new SparseIntArray(0);
    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Capacity 1 matches the single dependency added below.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    // The app has no binding layouts, so no layout id or tag maps to a binding.
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        return null;
    }

    /**
     * Layouts with several root views have no binding here either.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    /**
     * Every tag maps to layout id 0, meaning no binding layout is known for it.
     */
    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    /**
     * No BR ids are registered in this module, so every id converts to null.
     */
    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }
}
