/*
 * Fills the five @BindView fields of IdentitiesFragment from the inflated view tree; all the work
 * happens in the constructor. Utils.findRequiredViewAsType looks up each id under source and casts
 * the view to the given class; the quoted field name goes into its error when a view is missing.
 */
package com.alsarex.adminhands.ui.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alsarex.adminhands.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import me.syvavik.common.widgets.HeaderBar;

public class IdentitiesFragment_ViewBinding implements Unbinder {
   /**
    * Empty, so the fragment's view fields are never reset to null here.
    */
   @Override
   public void unbind() {
   }

   public IdentitiesFragment_ViewBinding(IdentitiesFragment target, View source) {
      target.mHeaderBar = Utils.findRequiredViewAsType(source, R.id.headerBar, "field 'mHeaderBar'", HeaderBar.class);
      target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", TextView.class);
      target.mLayout = Utils.findRequiredViewAsType(source, R.id.fragment_identities, "field 'mLayout'", CoordinatorLayout.class);
      target.mFloatingActionButtonAdd = Utils.findRequiredViewAsType(source, R.id.fab_add, "field 'mFloatingActionButtonAdd'", FloatingActionButton.class);
      target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.identities, "field 'mRecyclerView'", RecyclerView.class);
   }
}
