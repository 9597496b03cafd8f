/*
 * Handles the choice of a target group when copying one host. The source host is fixed by the
 * group and child positions given at construction, and the picked spinner position names the group
 * that receives the copy. Before copying, a free-tier limit may replace the copy with a purchase
 * question, and a host without usable services is refused with a message. On success the copy is
 * appended to the target group and the fragment's hosts adapter is refreshed.
 */
package app.ui.hosts;

import android.app.AlertDialog;

import app.billing2.PurchaseRouter;
import app.model2.Host;
import app.model2.HostGroup;
import app.util.dialog.SimpleDialog;
import app.util.dialog.SpinnerDialog;
import app.util3.DialogHelper;

import com.alsarex.adminhands.R;

import java.util.ArrayList;
import java.util.List;

public class HostCopyToGroupListener implements SpinnerDialog.SelectionListener {
    public final HostsFragment hostsFragment;
    public final int groupIndex;
    public final int childIndex;

    public HostCopyToGroupListener(HostsFragment hostsFragment, int groupIndex, int childIndex) {
        this.hostsFragment = hostsFragment;
        this.groupIndex = groupIndex;
        this.childIndex = childIndex;
    }

    @Override
    public void onSelected(AlertDialog dialog, int position) {
        // Without the unlock feature, the copy is blocked once getHostCount() reaches 5. For
        // example, 4 hosts still allows a fifth, while 5 hosts shows the purchase question
        // instead.
        if (!PurchaseRouter.hasUnlockFeature(hostsFragment.getActivity()) && hostsFragment.getHostCount() >= 5) {
            dialog.dismiss();
            // Users who bought the older feature see a different locked message from new users.
            int messageResId = PurchaseRouter.isOldFeatureBought(hostsFragment.getActivity())
                    ? R.string.hosts_locked_old
                    : R.string.hosts_locked_new;
            SimpleDialog.showQuestion(hostsFragment.getActivity(), messageResId, new SimpleDialog.InputListener() {
                @Override
                public void onPositive(AlertDialog dialog, String input) {
                    dialog.dismiss();
                    PurchaseRouter.openPurchaseScreen(HostCopyToGroupListener.this.hostsFragment.getActivity());
                }

                @Override
                public void onNegative(AlertDialog dialog, String input) {
                    dialog.dismiss();
                }
            });
            return;
        }

        List groups = hostsFragment.hostsAdapter.groups;
        // The groups list is used without a type, so each element is cast. groupIndex and
        // childIndex must still be valid for the adapter's current data, or get throws.
        Host host = ((HostGroup) groups.get(groupIndex)).hosts.get(childIndex);

        if (host.getValidServices().isEmpty()) {
            dialog.dismiss();
            DialogHelper.showMessageDialog(hostsFragment.getContext(), hostsFragment.getString(R.string.error_no_protocols),
                    hostsFragment.getString(com.alsarex.adminhands.R.string.ok));
            return;
        }

        HostGroup targetGroup = (HostGroup) groups.get(position);
        // A group may have no host list yet. One is created here so the add below has somewhere to
        // go.
        if (targetGroup.hosts == null) {
            targetGroup.setHosts(new ArrayList<>());
        }
        // The result of Host.copy is appended at the end of the target group's list. The adapter
        // refresh below then shows it.
        targetGroup.hosts.add(Host.copy(host));
        dialog.dismiss();
        hostsFragment.hostsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCancel(AlertDialog dialog) {
        dialog.dismiss();
    }
}
