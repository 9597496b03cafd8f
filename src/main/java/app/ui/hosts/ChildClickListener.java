/*
 * Handles a tap on a host row in the expandable picker. Without the unlock feature, a host whose
 * flatIndex is 5 or more opens the locked dialog. Otherwise a host with at least one valid service
 * finishes the picker with that host, and a host with no valid service gets an error message.
 * Every path returns true, which marks the click as handled.
 */
package app.ui.hosts;

import android.view.View;
import android.widget.ExpandableListView;

import com.alsarex.adminhands.R;

import app.billing2.PurchaseRouter;
import app.model2.Host;
import app.model2.HostGroup;
import app.util3.DialogHelper;

public class ChildClickListener implements ExpandableListView.OnChildClickListener {
    public final PickHostFragment adapter;

    public ChildClickListener(PickHostFragment adapter) {

        this.adapter = adapter;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
        // The unlock check comes first, so flatIndex values 0 to 4 always pass, while 5 or more is
        // blocked without the feature even if the host has services.
        if (!PurchaseRouter.hasUnlockFeature(adapter.getContext()) && PickHostFragment.flatIndex(adapter, groupPosition, childPosition) >= 5) {
            PickHostFragment.showLockedDialog(adapter);
            return true;
        }
        HostGroup group = adapter.adapter.groups.get(groupPosition);
        Host host = group.hosts.get(childPosition);
        if (host.getValidServices().size() > 0) {
            adapter.finishWithHost(host);
            return true;
        }
        DialogHelper.showMessageDialog(adapter.getContext(), adapter.getString(R.string.error_no_protocols), adapter.getString(com.alsarex.adminhands.R.string.ok));
        return true;
    }
}
