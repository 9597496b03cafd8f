/*
 * Receives the user-name list from an SFTP transport, then fetches group names. On success, the
 * users are stored on the fragment and in ConnectionRegistry, and groups are requested through
 * GroupsLoadCallback. On failure, the error is logged and groups are still requested, with an
 * inline callback that stores them on the fragment.
 */
package app.ui.hosts;

import android.util.Log;

import java.util.List;

import app.billing.ConnectionRegistry;
import app.billing.TransferClient;
import me.syvavik.ftpbot.transports.SFTPTransport;

public class UsersLoadCallback implements TransferClient.ResultCallback {
    public final FtpFragment fragment;
    public final SFTPTransport transport;

    public UsersLoadCallback(FtpFragment fragment, SFTPTransport transport) {

        this.fragment = fragment;
        this.transport = transport;
    }

    @Override
    public void onFailure(String e) {
        Log.d("FtpFragment", e);
        transport.getGroups(new TransferClient.ResultCallback() {
            @Override
            public void onFailure(String e) {
                Log.d("FtpFragment", e);
            }

            @Override
            public void onSuccess(Object r) {
                List<String> result = (List<String>) r;
                fragment.groupNames = result;
            }
        });
    }

    @Override
    public void onSuccess(Object r) {
        List<String> result = (List<String>) r;
        fragment.userNames = result;
        ConnectionRegistry instance = ConnectionRegistry.INSTANCE;
        // The id comes from fragment.transport, not from the transport field that this callback
        // calls getGroups on.
        long uniqueId = fragment.transport.getUniqueId();
        // Casting the long id to int keeps only its low 32 bits; for example, 4294967297 becomes
        // key 1.
        ConnectionRegistry.userNamesByConnection.put((int) uniqueId, fragment.userNames);
        transport.getGroups(new GroupsLoadCallback(this));
    }
}
