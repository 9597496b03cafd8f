package app.ui.hosts;

import android.content.DialogInterface;

import app.billing.ConnectionRegistry;
import app.billing.TransferClient;

/**
 * "Yes" on the close prompt of the file servers list: unregisters and disconnects the session,
 * then drops its row.
 */
public final class ServerDisconnectClickListener implements DialogInterface.OnClickListener {
    public final FileServersFragment fragment;
    public final TransferClient server;
    public final int position;

    public ServerDisconnectClickListener(FileServersFragment fragment, TransferClient server, int position) {
        this.fragment = fragment;
        this.server = server;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ConnectionRegistry.INSTANCE.remove(server.getUniqueId());
        server.disconnect();
        fragment.removeTerminal(position);
        dialog.dismiss();
    }
}
