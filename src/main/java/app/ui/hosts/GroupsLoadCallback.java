/*
 * Receives the remote group names loaded for an FTP session. It stores them on the fragment and
 * registers them in ConnectionRegistry under the transport's unique id. Failures are only logged.
 */
package app.ui.hosts;

import android.util.Log;

import java.util.List;

import app.billing.ConnectionRegistry;
import app.billing.TransferClient;

public class GroupsLoadCallback implements TransferClient.ResultCallback {
    public final UsersLoadCallback owner;

    public GroupsLoadCallback(UsersLoadCallback owner)
    {
        this.owner = owner;
    }

    @Override
    public void onFailure(String message) {
        Log.d("FtpFragment", message);
    }

    @Override
    public void onSuccess(Object tag) {
        // The result is cast to a raw List, so a tag of any other type throws ClassCastException.
        List groups = (List) tag;
        owner.fragment.groupNames = groups;

        ConnectionRegistry.INSTANCE.setGroupNames(owner.fragment.transport.getUniqueId(), owner.fragment.groupNames);
    }
}
