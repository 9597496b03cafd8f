/*
 * Connects ColorPopup's four @BindView fields to views in an inflated layout. The constructor
 * looks each view up by id in the source view and stores it, typed, on the target, and unbind
 * clears the same fields. The target reference is kept only so that unbind can reach it.
 */
package com.alsarex.adminhands.ui.dialogs;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alsarex.adminhands.R;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;

import me.syvavik.common.widgets.RichButton;

public class ColorPopup_ViewBinding implements Unbinder {
    private ColorPopup target;

    public ColorPopup_ViewBinding(ColorPopup target, View source) {
        this.target = target;
        // Each field uses a required lookup. The id and a description naming the field are passed
        // to both helper calls.
        target.mPicker = Utils.a(Utils.findRequiredView(source, R.id.picker, "field 'mPicker'"), R.id.picker, "field 'mPicker'", ColorPicker.class);
        target.mSVBar = Utils.a(Utils.findRequiredView(source, R.id.svbar, "field 'mSVBar'"), R.id.svbar, "field 'mSVBar'", SVBar.class);
        target.mButton1 = Utils.a(Utils.findRequiredView(source, R.id.button1, "field 'mButton1'"), R.id.button1, "field 'mButton1'", RichButton.class);
        target.mButton2 = Utils.a(Utils.findRequiredView(source, R.id.button2, "field 'mButton2'"), R.id.button2, "field 'mButton2'", RichButton.class);
    }

    @Override
    public void unbind() {
        // Reads the target into a local first, because this.target is set to null before the
        // fields are cleared.
        ColorPopup target = this.target;
        this.target = null;
        target.mPicker = null;
        target.mSVBar = null;
        target.mButton1 = null;
        target.mButton2 = null;
    }
}
