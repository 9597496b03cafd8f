/*
 * Shows a seek-bar dialog for the console font size and reports the chosen value to a
 * ConsoleFontSizeDialogListener.
 */
package app.settings;

import android.view.View;

import app.util.dialog.SeekBarDialog;

public final class RangePickerClickListener implements View.OnClickListener {
    public final AppearanceSettingsFragment fragment;

    public RangePickerClickListener(AppearanceSettingsFragment appearanceSettingsFragment) {
        this.fragment = appearanceSettingsFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The slider spans 6 to 36 and starts at the fragment's current fontSize.
        SeekBarDialog.showSeekBar(this.fragment.getActivity(), new ConsoleFontSizeDialogListener(this.fragment), 6, 36, this.fragment.fontSize);
    }
}
