/*
 * Confirmation handler for leaving an FTP session. Positive closes the dialog, unregisters the
 * connection by the transport's unique id, disconnects, stops the terminal manager if it is idle
 * and finishes the activity. Negative only closes the dialog.
 */
package app.ui.hosts;

import android.app.AlertDialog;

import org.talrelix.service.TerminalManager;

import app.billing.ConnectionRegistry;
import app.util.dialog.SimpleDialog;

public class DisconnectConfirmListener implements SimpleDialog.InputListener {
    public final FtpFragment fragment;

    public DisconnectConfirmListener(FtpFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onPositive(AlertDialog dialog, String input) {
        dialog.dismiss();
        ConnectionRegistry.INSTANCE.remove(fragment.transport.getUniqueId());
        fragment.transport.disconnect();
        TerminalManager manager = fragment.terminalManager;
        if (manager != null) {
            manager.stopIfIdle();
        }
        // getActivity() returns null once the fragment is detached, and finishing is then skipped.
        if (fragment.getActivity() != null) {
            fragment.getActivity().finish();
        }
    }

    @Override
    public void onNegative(AlertDialog dialog, String input) {
        dialog.dismiss();
    }
}
