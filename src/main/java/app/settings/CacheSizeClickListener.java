/*
 * A tap opens a seek-bar dialog for the console buffer size, and the chosen value goes to a
 * ConsoleBufferSizeDialogListener built around the same fragment.
 */
package app.settings;

import android.view.View;

import app.util.dialog.SeekBarDialog;

public final class CacheSizeClickListener implements View.OnClickListener {
    public final AppearanceSettingsFragment fragment;

    public CacheSizeClickListener(AppearanceSettingsFragment appearanceSettingsFragment) {
        this.fragment = appearanceSettingsFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The slider allows 100 to 100000 and starts at the fragment's current bufferSize.
        SeekBarDialog.showSeekBar(this.fragment.getActivity(), new ConsoleBufferSizeDialogListener(this.fragment), 100, 100000, this.fragment.bufferSize);
    }
}
