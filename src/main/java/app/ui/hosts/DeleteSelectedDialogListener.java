package app.ui.hosts;

import android.app.AlertDialog;

import app.documents.ActionStack;
import app.model2.Host;
import app.model2.HostGroup;
import app.util.dialog.SimpleDialog;

import java.util.List;

/**
 * Deletes the checked hosts and the checked groups once the user confirmed; a host or group with
 * an open connection stays.
 */
public final class DeleteSelectedDialogListener implements SimpleDialog.InputListener {
    public final HostsFragment fragment;
    public final List<Host> hosts;

    public DeleteSelectedDialogListener(HostsFragment fragment, List<Host> hosts) {
        this.fragment = fragment;
        this.hosts = hosts;
    }

    @Override
    public void onPositive(AlertDialog dialog, String input) {
        dialog.dismiss();
        HostsFragment.HostsAdapter adapter = fragment.hostsAdapter;
        for (HostGroup group : fragment.getSelectedGroups()) {
            if (fragment.isGroupRemovable(group)) {
                adapter.groups.remove(group);
                ActionStack.INSTANCE.filterHosts(group);
            }
        }
        for (Host host : hosts) {
            for (HostGroup group : adapter.groups) {
                if (group.hosts.contains(host) && fragment.isHostRemovable(host)) {
                    group.hosts.remove(host);
                    ActionStack.INSTANCE.removeHost(host);
                }
            }
        }
        adapter.notifyDataSetChanged();
        fragment.updateDeleteButton();
    }

    @Override
    public void onNegative(AlertDialog dialog, String input) {
        dialog.dismiss();
    }
}
