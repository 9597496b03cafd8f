/*
 * Opens the host tapped in HostsFragment's grouped list. Without the unlock feature, any host
 * whose flat position is 5 or more shows the unlock dialog, so only positions 0 to 4 can be
 * opened.
 */
package app.ui.hosts;

import android.view.View;
import android.widget.ExpandableListView;

import com.alsarex.adminhands.R;

import app.billing2.PurchaseRouter;
import app.model2.Host;
import app.model2.HostGroup;
import app.util3.DialogHelper;
import app.launch.ConnectionLauncher;

public final class HostChildClickListener implements ExpandableListView.OnChildClickListener {
    public final HostsFragment fragment;

    @Override
    public final boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        HostsFragment fragment = this.fragment;
        // The purchase check runs first, so locked positions never reach the host lookup.
        if (!PurchaseRouter.hasUnlockFeature(fragment.getContext()) && fragment.getFlatPosition(groupPosition, childPosition) >= 5) {
            fragment.showUnlockDialog();
        } else {
            // The group and child positions index straight into the adapter's groups and each
            // group's hosts list.
            HostGroup group = fragment.hostsAdapter.groups.get(groupPosition);
            Host host = group.hosts.get(childPosition);
            // Local hosts open directly, other hosts get the connect menu; a host with no valid
            // services cannot be opened, so an error is shown instead.
            if (host.local) {
                ConnectionLauncher.openLocal(fragment.getActivity(), host, Boolean.TRUE, -1L);
            } else if (host.getValidServices().size() > 0) {
                fragment.showConnectMenu(host);
            } else {
                DialogHelper.showMessageDialog(fragment.getContext(),
                        fragment.getString(R.string.error_no_protocols),
                        fragment.getString(com.alsarex.adminhands.R.string.ok));
            }
        }
        // Returning true marks the click as handled in every branch, including the locked one.
        return true;
    }

    public HostChildClickListener(HostsFragment fragment) {
        super();
        this.fragment = fragment;
    }
}
