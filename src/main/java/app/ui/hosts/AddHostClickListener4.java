/*
 * Handles the add-host button of HostsFragment. It first closes an open menu through
 * collapseFabMenu. It then shows a no-group message, opens HostEditActivity for a new local host,
 * or shows a yes/no locked dialog. The locked dialog appears only for users without the unlock
 * feature who already have five or more hosts.
 */
package app.ui.hosts;

import android.content.Intent;
import android.view.View;

import com.alsarex.adminhands.R;
import com.alsarex.adminhands.ui.activities.HostEditActivity;

import app.billing2.PurchaseRouter;
import app.util3.DialogHelper;

public final class AddHostClickListener4 implements View.OnClickListener {
    public final HostsFragment fragment;

    @Override
    public final void onClick(View v) {
        HostsFragment fragment = this.fragment;
        // Collapsing the menu before clearing the flag leaves it closed whichever branch follows.
        if (fragment.isModeActive) {
            fragment.collapseFabMenu();
            fragment.isModeActive = false;
        }

        boolean purchased = PurchaseRouter.hasUnlockFeature(fragment.getActivity());
        // With zero groups no editor opens, even for buyers; only the no-group message is shown.
        if (fragment.hostsAdapter.getGroupCount() == 0) {
            DialogHelper.showMessageDialog(fragment.getContext(),
                    fragment.getString(R.string.hosts_no_group_found), fragment.getString(com.alsarex.adminhands.R.string.ok));
        } else if (purchased) {
            Intent intent = new Intent(fragment.getActivity(), HostEditActivity.class);
            intent.putExtra("local", true);
            fragment.startActivity(intent);
        } else {
            // Limit for users without the unlock feature: with 4 hosts the editor opens, with 5 or
            // more the locked dialog appears. Its message differs for buyers of the older feature,
            // and DismissExitClickListener handles the yes button.
            if (fragment.getHostCount() < 5) {
                Intent intent = new Intent(fragment.getActivity(), HostEditActivity.class);
                intent.putExtra("local", true);
                fragment.startActivity(intent);
            } else {
                int messageResId = PurchaseRouter.isOldFeatureBought(fragment.getActivity())
                        ? R.string.hosts_locked_old
                        : R.string.hosts_locked_new;
                DialogHelper.showQuestionDialog(fragment.getActivity(),
                        fragment.getString(messageResId), fragment.getString(com.alsarex.adminhands.R.string.yes),
                        fragment.getString(com.alsarex.adminhands.R.string.no),
                        new DismissExitClickListener(fragment),
                        DismissClickListener.INSTANCE);
            }
        }
    }

    public AddHostClickListener4(HostsFragment fragment) {
        super();
        this.fragment = fragment;
    }
}
