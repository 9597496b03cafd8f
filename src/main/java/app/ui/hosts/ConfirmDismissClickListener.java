/*
 * Dialog button handler that closes the dialog first and then asks the host edit fragment to save
 * the host, passing true.
 */
package app.ui.hosts;

import android.content.DialogInterface;

public final class ConfirmDismissClickListener implements DialogInterface.OnClickListener {
    public final HostEditFragment owner;

    public ConfirmDismissClickListener(HostEditFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.saveHost(true);
    }
}
