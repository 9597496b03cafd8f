/*
 * Dialog button handler for one terminal. It asks the bridge to dispatch a disconnect with true,
 * the terminals fragment and the held index, then dismisses the dialog.
 */
package app.ui.hosts;

import android.content.DialogInterface;

import org.talrelix.service.TerminalBridge;

public final class TerminalRetryDialogListener implements DialogInterface.OnClickListener {
    public final TerminalsFragment session;
    public final TerminalBridge bridge;
    public final int index;

    public TerminalRetryDialogListener(TerminalsFragment session,
                                       TerminalBridge bridge,
                                       int index)
    {
        this.session = session;
        this.bridge = bridge;
        this.index = index;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any exception from the disconnect is swallowed, so the dialog is dismissed even when the
        // dispatch fails.
        try {
            this.bridge.dispatchDisconnect(true, this.session, this.index);
        } catch (Exception ignored) {}
        dialog.dismiss();
    }
}
