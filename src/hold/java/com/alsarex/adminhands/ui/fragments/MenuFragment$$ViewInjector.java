/*
 * Looks up the header bar and both lists in a view tree, stores them in MenuFragment's
 * package-private fields, and can clear those fields again.
 */
package com.alsarex.adminhands.ui.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.alsarex.adminhands.R;

import me.syvavik.common.widgets.HeaderBar;

public class MenuFragment$$ViewInjector {
  /**
   * Each lookup fails when its id is missing and names the field in the error; the casts assume
   * the view types.
   */
  public static void inject(ButterKnife.Finder finder, final com.alsarex.adminhands.ui.fragments.MenuFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header, "field 'mHeaderBar'");
    target.mHeaderBar = (HeaderBar) view;
    view = finder.findRequiredView(source, R.id.list, "field 'mList'");
    target.mList = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.actions, "field 'mActions'");
    target.mActions = (RecyclerView) view;
  }

  /**
   * Clears the same three fields so released views aren't kept.
   */
  public static void reset(com.alsarex.adminhands.ui.fragments.MenuFragment target) {
    target.mHeaderBar = null;
    target.mList = null;
    target.mActions = null;
  }
}
