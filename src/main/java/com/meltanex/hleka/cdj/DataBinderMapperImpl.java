/*
 * Turns a layout id and the tag on its root view into the joke fragment's binding, and turns a tag
 * back into a layout id. It also turns a variable id back into its name. It knows one layout and
 * one variable; any other input gives null, or 0 for a layout id.
 */
package com.meltanex.hleka.cdj;

import android.view.View;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.meltanex.hleka.cdj.databinding.FragmentJokeBinding;

/**
 * Finds the binding of each of the app's data binding layouts by the tag on its root.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    private static final String FRAGMENT_JOKE_TAG = "layout/fragment_joke_0";

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Both the layout id and the root tag must match, so a view that lacks the expected tag
        // gets null rather than a binding built over the wrong views.
        if (layoutId == R.layout.fragment_joke && FRAGMENT_JOKE_TAG.equals(view.getTag())) {
            return new FragmentJokeBinding(component, view);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // The form for layouts with several roots yields no binding for any layout id.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // This is the reverse of getDataBinder's tag check; an unknown tag gives 0, which is never
        // a valid resource id.
        return FRAGMENT_JOKE_TAG.equals(tag) ? R.layout.fragment_joke : 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return id == BR.jokeViewModel ? "jokeViewModel" : null;
    }
}
