/*
 * Wires LoginFragment to its inflated layout. The constructor looks up each view by id, casts it
 * to the declared widget type and stores it in the fragment's public fields. It also attaches
 * click listeners that forward to the fragment's OK, reset and lock handlers.
 */
package com.alsarex.adminhands.ui.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alsarex.adminhands.R;

public class LoginFragment_ViewBinding implements Unbinder {
  /**
   * findRequiredView fails with the quoted field or method name when an id is missing, so the
   * layout must contain every id used here.
   */
  public LoginFragment_ViewBinding(final LoginFragment target, View view) {
    target.mPasswordText = Utils.castView(Utils.findRequiredView(view, R.id.password_text, "field 'mPasswordText'"), R.id.password_text, "field 'mPasswordText'", TextView.class);
    target.mPasswordEdit = Utils.castView(Utils.findRequiredView(view, R.id.password_edit, "field 'mPasswordEdit'"), R.id.password_edit, "field 'mPasswordEdit'", EditText.class);
    View view1;
    view1 = Utils.findRequiredView(view, R.id.button_ok, "field 'mButtonOk' and method 'onOkClick'");
    Button button = Utils.castView(view1, R.id.button_ok, "field 'mButtonOk'", Button.class);
    // DebouncingOnClickListener drops clicks that follow one another immediately, so a quick
    // double tap on OK does not start login twice.
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onOkClick();
      }
    });
    View view2;
    view2 = Utils.findRequiredView(view, R.id.button_reset, "field 'mButtonReset' and method 'onResetClick'");
    target.mButtonReset = Utils.castView(view2, R.id.button_reset, "field 'mButtonReset'", Button.class);
    view2.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onResetClick();
      }
    });
    target.checkBox = Utils.castView(Utils.findRequiredView(view, R.id.checkBoxDontAsk, "field 'checkBox'"), R.id.checkBoxDontAsk, "field 'checkBox'", CheckBox.class);
    View view3;
    // The lock icon is only a click target, so no field is assigned for it.
    view3 = Utils.findRequiredView(view, R.id.password_edit_lock, "method 'onLockClick'");
    view3.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onLockClick();
      }
    });
  }

  @Override
  public void unbind() {
    // Bindings are not cleared.
  }
}
