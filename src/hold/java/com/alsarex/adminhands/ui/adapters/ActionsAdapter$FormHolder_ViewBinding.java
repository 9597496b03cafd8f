/*
 * Connects the form row's widgets to an ActionsAdapter.FormHolder. The constructor looks up each
 * view by id in the source view, casts it to its widget class and stores it in the matching holder
 * field. unbind clears those fields and the binding's own reference, so the binding can be used
 * only once.
 */
package com.alsarex.adminhands.ui.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alsarex.adminhands.R;

public class ActionsAdapter$FormHolder_ViewBinding implements Unbinder {
  private ActionsAdapter.FormHolder target;

  public ActionsAdapter$FormHolder_ViewBinding(ActionsAdapter.FormHolder target,
      View source) {
    this.target = target;
    // findRequiredView throws if the id is absent from the inflated layout, and castView throws if
    // the view is not of the given class. The quoted field name is used only in those error
    // messages.
    target.mSpinProtocol = Utils.castView(Utils.findRequiredView(source, R.id.spinner_protocol, "field 'mSpinProtocol'"), R.id.spinner_protocol, "field 'mSpinProtocol'", Spinner.class);
    target.mSpinOperation = Utils.castView(Utils.findRequiredView(source, R.id.spinner_operation, "field 'mSpinOperation'"), R.id.spinner_operation, "field 'mSpinOperation'", Spinner.class);
    target.mActionCommand = Utils.castView(Utils.findRequiredView(source, R.id.action_command, "field 'mActionCommand'"), R.id.action_command, "field 'mActionCommand'", EditText.class);
    target.mActionSelect = Utils.castView(Utils.findRequiredView(source, R.id.action_select, "field 'mActionSelect'"), R.id.action_select, "field 'mActionSelect'", Button.class);
    target.mAcPlay = Utils.castView(Utils.findRequiredView(source, R.id.ac_play, "field 'mAcPlay'"), R.id.ac_play, "field 'mAcPlay'", ImageView.class);
  }

  @Override
  public void unbind() {
    ActionsAdapter.FormHolder target = this.target;
    // A second unbind call ends here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSpinProtocol = null;
    target.mSpinOperation = null;
    target.mActionCommand = null;
    target.mActionSelect = null;
    target.mAcPlay = null;
  }
}
