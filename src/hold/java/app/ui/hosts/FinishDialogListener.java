/*
 * Dialog button handler that closes the dialog and then finishes the activity hosting the given
 * ConfirmDialog.
 */
package app.ui.hosts;

import android.content.DialogInterface;

final class FinishDialogListener implements DialogInterface.OnClickListener {
    private final ConfirmDialog fragment;

    FinishDialogListener(ConfirmDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ConfirmDialog fragment = this.fragment;
        // getActivity must still return an activity here, or the finish call below throws.
        dialogInterface.dismiss();
        //noinspection ConstantConditions
        fragment.getActivity().finish();
    }
}
