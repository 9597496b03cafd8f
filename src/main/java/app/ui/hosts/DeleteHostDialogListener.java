/*
 * Positive-button handler that removes a whole host group. It dismisses the dialog first. It then
 * removes the group at the stored index only if the fragment reports that group as removable,
 * passes the group to ActionStack.filterHosts, and refreshes the list.
 */
package app.ui.hosts;

import android.content.DialogInterface;

import app.documents.ActionStack;
import app.model2.HostGroup;

public final class DeleteHostDialogListener implements DialogInterface.OnClickListener {
    public final HostsFragment fragment;
    public final int position;

    public DeleteHostDialogListener(HostsFragment fragment, int position) {

        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        HostsFragment fragment = this.fragment;
        int position = this.position;
        dialog.dismiss();
        HostsFragment.HostsAdapter adapter = fragment.hostsAdapter;
        // The group is read before removal, so the same object can still be given to filterHosts
        // afterward.
        HostGroup group = adapter.groups.get(position);
        HostsFragment hostsFragment = adapter.fragment;
        // When the group is not removable, the dialog has already closed and nothing else changes.
        if (hostsFragment.isGroupRemovable(group)) {
            adapter.groups.remove(position);
            ActionStack.INSTANCE.filterHosts(group);
            adapter.notifyDataSetChanged();
        }
    }
}
