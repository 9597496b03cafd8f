/*
 * Dialog button handler that closes the dialog and then finishes the activity hosting the host
 * edit fragment.
 */
package app.ui.hosts;

import android.app.Activity;
import android.content.DialogInterface;

import java.util.Objects;

public final class FinishActivityDialogListener implements DialogInterface.OnClickListener {
    public final HostEditFragment dialogFragment;

    public FinishActivityDialogListener(HostEditFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        Objects.requireNonNull(this.dialogFragment);
        dialog.dismiss();
        Activity activity = this.dialogFragment.getActivity();
        // The activity is null once the fragment is detached, and then only the dialog is closed.
        if (activity != null) {
            activity.finish();
        }
    }
}
