/*
 * A color-picker dialog that cannot be cancelled. The public color field seeds the picker and its
 * saturation/value bar when the view is built. Both buttons get listeners constructed with the
 * dialog itself. ColorListener is the callback shape for handing back a chosen color as an int.
 */
package com.alsarex.adminhands.ui.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import app.admin.core.ui.dialogs.ColorPopupButton1Listener;
import app.admin.core.ui.dialogs.ColorPopupButton2Listener;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alsarex.adminhands.R;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;

import me.syvavik.common.widgets.RichButton;

@SuppressLint("ValidFragment")
public class ColorPopup extends DialogFragment {
    @BindView(R.id.picker)
    public ColorPicker mPicker;
    @BindView(R.id.svbar)
    public SVBar mSVBar;
    @BindView(R.id.button1)
    public RichButton mButton1;
    @BindView(R.id.button2)
    public RichButton mButton2;

    public View rootView;
    /**
     * Must be set before the view is created, because onCreateView copies it into the picker's
     * current, new and old center colors.
     */
    public int color;
    public ColorListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requestFeature has to run before the window gets any content, so the title is removed
        // here and not in onCreateView.
        Dialog dialog = new Dialog(requireContext(), getTheme());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Set on the fragment and also on any dialog already shown, so back presses and outside
        // touches do not dismiss it.
        setCancelable(false);

        Dialog shownDialog = getDialog();
        if (shownDialog != null) {
            shownDialog.setCancelable(false);
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_color, null);
        ButterKnife.bind(this, rootView);

        mPicker.addSVBar(mSVBar);
        mPicker.setColor(color);
        mPicker.setNewCenterColor(color);
        mPicker.setOldCenterColor(color);
        // The old center equals the new one and is hidden, so the picker shows a single center
        // swatch.
        mPicker.setShowOldCenterColor(false);

        mButton1.setOnClickListener(new ColorPopupButton1Listener(this));
        mButton2.setOnClickListener(new ColorPopupButton2Listener(this));

        return rootView;
    }

    public interface ColorListener {
        void onColorSelected(int color);
    }
}
