/*
 * Opens a seek-bar dialog for the threads preference and sends the chosen count to a
 * ThreadsDialogListener.
 */
package app.settings;

import android.view.View;

import app.util3.DialogHelper;
import app.util.dialog.SeekBarDialog;

public final class ThreadsClickListener implements View.OnClickListener {
    public final NetworkSettingsFragment fragment;

    public ThreadsClickListener(NetworkSettingsFragment networkSettingsFragment) {
        this.fragment = networkSettingsFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The range is 1 to 128; when no threads value is stored, the slider starts at 10.
        SeekBarDialog.showSeekBar(this.fragment.getActivity(), new ThreadsDialogListener(this.fragment), 1, 128, DialogHelper.getIntPreference(this.fragment.getActivity(), "threads", 10));
    }
}
