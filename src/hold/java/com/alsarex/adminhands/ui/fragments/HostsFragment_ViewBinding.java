/*
 * Connects HostsFragment fields to views from its layout and wires the floating action buttons and
 * the update button to fragment methods. Every view is required, so a missing id or wrong type
 * fails at construction. Views that received click listeners are kept in fields so unbind can
 * detach the listeners. unbind then nulls the fragment's fields, and a second call throws.
 */
package com.alsarex.adminhands.ui.fragments;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alsarex.adminhands.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import me.syvavik.common.widgets.HeaderBar;

public class HostsFragment_ViewBinding implements Unbinder {
    private HostsFragment target;
    /**
     * Views that carry click listeners, kept so unbind can remove those listeners.
     */
    private View deleteView;
    private View addGroupView;
    private View addHostView;
    private View addLocalView;
    private View updateView;

    public HostsFragment_ViewBinding(final HostsFragment target, View source) {
        this.target = target;
        target.mHeaderBar = Utils.castView(Utils.findRequiredView(source, R.id.header, "field 'mHeaderBar'"), R.id.header, "field 'mHeaderBar'", HeaderBar.class);
        target.mList = Utils.castView(Utils.findRequiredView(source, R.id.list, "field 'mList'"), R.id.list, "field 'mList'", ExpandableListView.class);
        target.mContainerHosts = Utils.castView(Utils.findRequiredView(source, R.id.containerHosts, "field 'mContainerHosts'"), R.id.containerHosts, "field 'mContainerHosts'", CoordinatorLayout.class);
        target.mConnections = Utils.castView(Utils.findRequiredView(source, R.id.connections, "field 'mConnections'"), R.id.connections, "field 'mConnections'", RecyclerView.class);
        // The menu header must exist and be a HeaderBar, yet the result is held only in this
        // local; no field of target is assigned from it.
        HeaderBar headerBarMenu = Utils.castView(Utils.findRequiredView(source, R.id.headerMenu, "field 'mHeaderBarMenu'"), R.id.headerMenu, "field 'mHeaderBarMenu'", HeaderBar.class);
        target.mListMenu = Utils.castView(Utils.findRequiredView(source, R.id.listMenu, "field 'mListMenu'"), R.id.listMenu, "field 'mListMenu'", RecyclerView.class);
        target.mDrawerLayout = Utils.castView(Utils.findRequiredView(source, R.id.drawer_layout, "field 'mDrawerLayout'"), R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
        // This lookup serves both a field and a click method, hence the combined description used
        // in the error message.
        deleteView = Utils.findRequiredView(source, R.id.fab_delete, "field 'mFloatingActionButtonDelete' and method 'actionDelete'");
        target.mFloatingActionButtonDelete = Utils.castView(deleteView, R.id.fab_delete, "field 'mFloatingActionButtonDelete'", FloatingActionButton.class);
        // ButterKnife's debouncing listener ignores a further click that arrives before the
        // previous one has been handled.
        deleteView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.actionDelete();
            }
        });
        // The main add button gets a field only, with no click binding here.
        target.mFloatingActionButtonAdd = Utils.castView(Utils.findRequiredView(source, R.id.fab_add, "field 'mFloatingActionButtonAdd'"), R.id.fab_add, "field 'mFloatingActionButtonAdd'", FloatingActionButton.class);
        addGroupView = Utils.findRequiredView(source, R.id.fab_add_group, "field 'mFloatingActionButtonAddGroup' and method 'actionGroupAdd'");
        target.mFloatingActionButtonAddGroup = Utils.castView(addGroupView, R.id.fab_add_group, "field 'mFloatingActionButtonAddGroup'", FloatingActionButton.class);
        addGroupView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.actionGroupAdd();
            }
        });
        addHostView = Utils.findRequiredView(source, R.id.fab_add_host, "field 'mFloatingActionButtonAddHost' and method 'actionHostAdd'");
        target.mFloatingActionButtonAddHost = Utils.castView(addHostView, R.id.fab_add_host, "field 'mFloatingActionButtonAddHost'", FloatingActionButton.class);
        addHostView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.actionHostAdd();
            }
        });
        addLocalView = Utils.findRequiredView(source, R.id.fab_add_local, "field 'mFloatingActionButtonAddLocal' and method 'actionLocalAdd'");
        target.mFloatingActionButtonAddLocal = Utils.castView(addLocalView, R.id.fab_add_local, "field 'mFloatingActionButtonAddLocal'", FloatingActionButton.class);
        addLocalView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.actionLocalAdd();
            }
        });
        target.mMenuBackground = Utils.castView(Utils.findRequiredView(source, R.id.fab_menu_background, "field 'mMenuBackground'"), R.id.fab_menu_background, "field 'mMenuBackground'", FrameLayout.class);
        // The update button is bound to a method only, so no field of target refers to it; only
        // this binding keeps the view.
        updateView = Utils.findRequiredView(source, R.id.fab_update, "method 'actionBulk'");
        updateView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.actionBulk();
            }
        });
    }

    @Override
    public void unbind() {
        HostsFragment target = this.target;
        // Unlike the HostEditFragment binding, a second unbind throws instead of returning.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mHeaderBar = null;
        target.mList = null;
        target.mContainerHosts = null;
        target.mConnections = null;
        target.mListMenu = null;
        target.mDrawerLayout = null;
        target.mFloatingActionButtonDelete = null;
        target.mFloatingActionButtonAdd = null;
        target.mFloatingActionButtonAddGroup = null;
        target.mFloatingActionButtonAddHost = null;
        target.mFloatingActionButtonAddLocal = null;
        target.mMenuBackground = null;

        // Detaching the listeners removes the views' references to target, whose methods they
        // call.
        deleteView.setOnClickListener(null);
        deleteView = null;
        addGroupView.setOnClickListener(null);
        addGroupView = null;
        addHostView.setOnClickListener(null);
        addHostView = null;
        addLocalView.setOnClickListener(null);
        addLocalView = null;
        updateView.setOnClickListener(null);
        updateView = null;
    }
}
