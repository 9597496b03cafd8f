/*
 * Duplicates one host group of HostsFragment and appends the copy to the end of the adapter's
 * list. Users without the unlock feature get the locked dialog instead when the copy would push
 * the host count past five.
 */
package app.ui.hosts;

import android.view.View;

import com.alsarex.adminhands.R;

import java.util.ArrayList;
import java.util.List;

import app.billing2.PurchaseRouter;
import app.model2.Host;
import app.model2.HostGroup;
import app.util.dialog.SimpleDialog;

public final class HostCopyListener implements View.OnClickListener {
    public final HostsFragment fragment;

    public final int position;

    @Override
    public final void onClick(View view) {
        HostsFragment fragment = this.fragment;
        int position = this.position;
        boolean proFeature = PurchaseRouter.hasUnlockFeature(fragment.getActivity());
        HostGroup group = fragment.hostsAdapter.groups.get(position);
        // A group with a null hosts list counts as zero hosts.
        int groupHosts = group.hosts != null ? group.hosts.size() : 0;
        // Example: 3 hosts plus a group of 3 makes 6, which is over 5, so the dialog shows. 2 plus
        // 3 makes 5, so the copy goes ahead.
        if (!proFeature && fragment.getHostCount() + groupHosts > 5) {
            int lockedMessage = PurchaseRouter.isOldFeatureBought(fragment.getActivity())
                    ? R.string.hosts_locked_old
                    : R.string.hosts_locked_new;
            SimpleDialog.showQuestion(fragment.getActivity(), lockedMessage, new ExitDialogListener(fragment));
        } else {
            List<HostGroup> groups = fragment.hostsAdapter.groups;
            HostGroup copy = new HostGroup();
            copy.name = group.name;
            copy.information = group.information;
            copy.selected = group.selected;
            copy.expanded = group.expanded;
            ArrayList<Host> hosts = new ArrayList<>();
            if (group.hosts != null) {
                for (Host host : group.hosts) {
                    // Hosts go through Host.copy one by one instead of sharing the source list.
                    hosts.add(Host.copy(host));
                }
            }
            copy.setHosts(hosts);
            groups.add(copy);
            // The list view redraws only after this notification.
            fragment.hostsAdapter.notifyDataSetChanged();
        }
    }

    public HostCopyListener(HostsFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }
}
