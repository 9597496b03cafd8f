/*
 * Connects the fragment's annotated fields and the key field's handlers to views found in an
 * inflated layout, and detaches them again on unbind. The constructor assigns each required view
 * to its field and makes both a click and focus gain on the key field call showPublicKeySelector.
 */
package com.alsarex.adminhands.ui.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;

import com.alsarex.adminhands.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.syvavik.common.widgets.HeaderBar;

public class IdentityEditFragment_ViewBinding implements Unbinder {
  private IdentityEditFragment target;

  /**
   * Kept so unbind can remove the two listeners set on the key field.
   */
  private View viewKey;

  public IdentityEditFragment_ViewBinding(final IdentityEditFragment target, View source) {
    this.target = target;
    target.mHeaderBar = Utils.findRequiredViewAsType(source, R.id.header, "field 'mHeaderBar'", HeaderBar.class);
    target.mViewAlias = Utils.findRequiredViewAsType(source, R.id.identityAlias, "field 'mViewAlias'", EditText.class);
    target.mViewLogin = Utils.findRequiredViewAsType(source, R.id.identityLogin, "field 'mViewLogin'", EditText.class);
    target.mViewPassword = Utils.findRequiredViewAsType(source, R.id.identityPassword, "field 'mViewPassword'", EditText.class);

    // One lookup serves the field and both listeners, so the error text names all three uses.
    View viewKey = Utils.findRequiredView(source, R.id.identityKey, "field 'mViewKey', method 'showPublicKeySelector', and method 'showPublicKeySelector'");
    target.mViewKey = Utils.castView(viewKey, R.id.identityKey, "field 'mViewKey'", EditText.class);
    this.viewKey = viewKey;
    // ButterKnife's debouncing listener drops repeated clicks that arrive in quick succession.
    viewKey.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showPublicKeySelector();
      }
    });
    // Focus gain also opens the selector, because typing into the key field is disabled and this
    // keeps the field from merely taking focus.
    viewKey.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          target.showPublicKeySelector();
        }
      }
    });

    target.mViewKeyPass = Utils.findRequiredViewAsType(source, R.id.identityKeyPass, "field 'mViewKeyPass'", EditText.class);
    target.mButtonSave = Utils.findRequiredViewAsType(source, R.id.identityButtonSave, "field 'mButtonSave'", Button.class);
  }

  @Override
  public void unbind() {
    IdentityEditFragment target = this.target;
    // A second unbind finds target null and returns without touching anything.
    if (target == null) return;
    this.target = null;

    target.mHeaderBar = null;
    target.mViewAlias = null;
    target.mViewLogin = null;
    target.mViewPassword = null;
    target.mViewKey = null;
    target.mViewKeyPass = null;
    target.mButtonSave = null;

    // Listeners are removed so the detached view no longer points back to the fragment.
    viewKey.setOnClickListener(null);
    viewKey.setOnFocusChangeListener(null);
    viewKey = null;
  }
}
