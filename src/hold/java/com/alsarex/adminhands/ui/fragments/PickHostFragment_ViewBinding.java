/*
 * Binds the fragment's header bar and expandable list from the given view by resource id, using
 * ButterKnife's required-view lookup, which fails if either view is absent or has the wrong type.
 */
package com.alsarex.adminhands.ui.fragments;

import android.view.View;
import android.widget.ExpandableListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alsarex.adminhands.R;

import me.syvavik.common.widgets.HeaderBar;

public class PickHostFragment_ViewBinding implements Unbinder {
    public PickHostFragment_ViewBinding(PickHostFragment fragment, View view) {
        fragment.mHeaderBar = Utils.castView(Utils.findRequiredView(view, R.id.header, "field 'mHeaderBar'"), R.id.header, "field 'mHeaderBar'", HeaderBar.class);
        fragment.mList = Utils.castView(Utils.findRequiredView(view, R.id.list, "field 'mList'"), R.id.list, "field 'mList'", ExpandableListView.class);
    }

    /**
     * Nothing is released here; the bound fields keep their views.
     */
    @Override
    public void unbind() {
    }
}
