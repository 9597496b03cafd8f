package app.ui.hosts;

import android.content.DialogInterface;

import app.documents.ActionStack;
import app.model2.Host;

/**
 * Deletes one host once the user confirmed, unless a connection to it is open.
 */
public final class DeleteItemDialogListener implements DialogInterface.OnClickListener {
    public final HostsFragment fragment;
    public final int groupIndex;
    public final int childIndex;

    public DeleteItemDialogListener(HostsFragment fragment, int groupIndex, int childIndex) {
        this.fragment = fragment;
        this.groupIndex = groupIndex;
        this.childIndex = childIndex;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        HostsFragment.HostsAdapter adapter = fragment.hostsAdapter;
        Host host = adapter.groups.get(groupIndex).hosts.get(childIndex);
        if (fragment.isHostRemovable(host)) {
            adapter.groups.get(groupIndex).hosts.remove(childIndex);
            ActionStack.INSTANCE.removeHost(host);
            adapter.notifyDataSetChanged();
            fragment.updateDeleteButton();
        }
    }
}
