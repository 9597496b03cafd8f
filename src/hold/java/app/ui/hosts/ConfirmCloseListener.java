/*
 * Handles a dialog button press: it calls confirm(true) on the ConfirmDialog it holds and then
 * dismisses the pressed dialog.
 */
package app.ui.hosts;

import android.content.DialogInterface;

public final class ConfirmCloseListener implements DialogInterface.OnClickListener {
    public final ConfirmDialog dialog;

    public ConfirmCloseListener(ConfirmDialog confirmDialog) {
        this.dialog = confirmDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.dialog.confirm(true);
        dialogInterface.dismiss();
    }
}
