/*
 * Dialog button handler that disconnects a terminal bridge, passing the hosts fragment and row
 * position along with the request.
 */
package app.ui.hosts;

import android.content.DialogInterface;
import android.util.Log;

import org.talrelix.service.TerminalBridge;

public final class DisconnectDialogListener implements DialogInterface.OnClickListener {
    public final HostsFragment fragment;
    public final TerminalBridge bridge;
    public final int position;

    public DisconnectDialogListener(HostsFragment fragment, TerminalBridge bridge, int position) {

        this.fragment = fragment;
        this.bridge = bridge;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        HostsFragment fragment = this.fragment;
        TerminalBridge bridge = this.bridge;
        int position = this.position;

        try {
            // Any exception thrown by the disconnect is logged under the HostsFragment tag and
            // then swallowed.
            bridge.dispatchDisconnect(true, fragment, position);
        } catch (Exception e) {
            Log.e("HostsFragment", e.toString());
        }
        // Dismissal comes after the try block, so the dialog closes whether or not the disconnect
        // succeeded.
        dialog.dismiss();
    }
}
