/*
 * Connects a host row's four widgets to an ActionsAdapter.ItemHolder by finding each required view
 * by id and casting it to its class. unbind nulls the same fields and refuses to run twice.
 */
package com.alsarex.adminhands.ui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alsarex.adminhands.R;

public class ActionsAdapter$ItemHolder_ViewBinding implements Unbinder {
  private ActionsAdapter.ItemHolder target;

  public ActionsAdapter$ItemHolder_ViewBinding(ActionsAdapter.ItemHolder target,
      View source) {
    this.target = target;

    // If an id is missing, or a view has the wrong class, the constructor throws instead of
    // leaving the field null.
    target.mName = Utils.castView(Utils.findRequiredView(source, R.id.name, "field 'mName'"), R.id.name, "field 'mName'", TextView.class);
    target.mStatus = Utils.castView(Utils.findRequiredView(source, R.id.status, "field 'mStatus'"), R.id.status, "field 'mStatus'", TextView.class);
    target.mProgress = Utils.castView(Utils.findRequiredView(source, R.id.progress, "field 'mProgress'"), R.id.progress, "field 'mProgress'", ProgressBar.class);
    target.mStartStop = Utils.castView(Utils.findRequiredView(source, R.id.start_stop, "field 'mStartStop'"), R.id.start_stop, "field 'mStartStop'", ImageView.class);
  }

  @Override
  public void unbind() {
    ActionsAdapter.ItemHolder target = this.target;
    // target becomes null after the first unbind, so a repeat call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mName = null;
    target.mStatus = null;
    target.mProgress = null;
    target.mStartStop = null;
  }
}
