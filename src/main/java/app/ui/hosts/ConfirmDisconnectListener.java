/*
 * Runs when the user confirms closing a file-transfer session. It drops the client from the shared
 * connection registry by its unique id, disconnects it and removes the row at the stored position
 * from the terminals list. Cancel only closes the dialog.
 */
package app.ui.hosts;

import android.app.AlertDialog;
import android.util.Log;

import app.billing.ConnectionRegistry;
import app.billing.TransferClient;
import app.util.dialog.SimpleDialog;

public class ConfirmDisconnectListener implements SimpleDialog.InputListener {

    public final TerminalsFragment fragment;
    public final TransferClient bridge;
    public final int position;

    public ConfirmDisconnectListener(TerminalsFragment fragment, TransferClient bridge, int position) {
        this.fragment = fragment;
        this.bridge = bridge;
        this.position = position;
    }

    @Override
    public void onPositive(AlertDialog dialog, String value) {
        // If any of these three steps throws, the exception message is logged and the remaining
        // steps are skipped. The dialog is still dismissed below.
        try {
            ConnectionRegistry.INSTANCE.remove(bridge.getUniqueId());
            bridge.disconnect();
            fragment.removeTerminal(position);
        } catch (Exception e) {
            Log.e("TerminalsFragment", e.getMessage());
        }

        dialog.dismiss();
    }

    @Override
    public void onNegative(AlertDialog dialog, String value) {
        dialog.dismiss();
    }
}
