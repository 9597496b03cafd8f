package app.ui.hosts;

import android.content.DialogInterface;
import android.util.Log;

import app.billing.ConnectionRegistry;
import app.billing.TransferClient;

/**
 * Closes a file server connection from the hosts screen's connection strip.
 */
public final class DisconnectHostDialogListener implements DialogInterface.OnClickListener {
    public final HostsFragment fragment;
    public final TransferClient client;
    public final int position;

    public DisconnectHostDialogListener(HostsFragment fragment, TransferClient client, int position) {
        this.fragment = fragment;
        this.client = client;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            ConnectionRegistry.INSTANCE.remove(client.getUniqueId());
            client.disconnect();
            fragment.removeConnection(position);
        } catch (Exception e) {
            Log.e("HostsFragment", e.toString());
        }
        dialog.dismiss();
    }
}
