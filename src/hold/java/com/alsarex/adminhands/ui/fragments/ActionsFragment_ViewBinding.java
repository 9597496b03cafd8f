/*
 * Looks up ActionsFragment's header bar, two RecyclerViews and its RelativeLayout root in a given
 * view and assigns them to the fragment's fields when the binding is constructed.
 */
package com.alsarex.adminhands.ui.fragments;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alsarex.adminhands.R;

import me.syvavik.common.widgets.HeaderBar;

public class ActionsFragment_ViewBinding implements Unbinder {
  /**
   * Each lookup uses Utils.findRequiredView, which throws if the id is not in source, and then
   * Utils.castView, which throws if the view is not of the given class; the quoted field name
   * appears in that error message.
   */
  public ActionsFragment_ViewBinding(ActionsFragment target, View source) {
    target.mHeaderBar = Utils.castView(Utils.findRequiredView(source, R.id.header, "field 'mHeaderBar'"), R.id.header, "field 'mHeaderBar'", HeaderBar.class);
    target.mList = Utils.castView(Utils.findRequiredView(source, R.id.list, "field 'mList'"), R.id.list, "field 'mList'", RecyclerView.class);
    target.mActions = Utils.castView(Utils.findRequiredView(source, R.id.actions, "field 'mActions'"), R.id.actions, "field 'mActions'", RecyclerView.class);
    target.mRelativeLayout = Utils.castView(Utils.findRequiredView(source, R.id.fragment_actions, "field 'mRelativeLayout'"), R.id.fragment_actions, "field 'mRelativeLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
  }
}
