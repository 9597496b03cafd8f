/*
 * Carries out a host move once a group is picked, using the group and host indexes captured when
 * the spinner dialog opened.
 */
package app.ui.hosts;

import android.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import app.documents.ActionStack;
import app.model2.Host;
import app.model2.HostGroup;
import app.util.dialog.SpinnerDialog;

class MoveHostDialogListener implements SpinnerDialog.SelectionListener {
    private final HostsFragment fragment;
    private final int groupIndex;
    private final int hostIndex;

    public MoveHostDialogListener(HostsFragment fragment, int groupIndex, int hostIndex) {
        this.fragment = fragment;
        this.groupIndex = groupIndex;
        this.hostIndex = hostIndex;
    }

    @Override
    public void onSelected(AlertDialog dialog, int index) {
        List<HostGroup> groups = fragment.hostsAdapter.groups;
        // The host is read before the remove by position. The indexes must still match the
        // adapter's groups, or get throws.
        Host host = groups.get(groupIndex).hosts.get(hostIndex);
        groups.get(groupIndex).hosts.remove(hostIndex);
        HostGroup group = groups.get(index);
        // The target group may have no host list yet, so one is created before adding.
        if (group.hosts == null) {
            group.setHosts(new ArrayList<Host>());
        }
        //noinspection ConstantConditions
        group.hosts.add(host);
        dialog.dismiss();
        // After the move, the host goes to ActionStack.updateHost and the list is redrawn. Picking
        // the current group removes and re-appends the host, so it ends up last in that group.
        ActionStack.INSTANCE.updateHost(host);
        fragment.hostsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCancel(AlertDialog dialog) {
        dialog.dismiss();
    }
}
