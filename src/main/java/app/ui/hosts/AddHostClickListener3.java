/*
 * Handles the add-host button. It first closes an open FAB menu, then checks in order: no groups
 * shows a message, an unlock opens the editor, five or more hosts without the unlock asks about
 * buying, and otherwise the editor opens.
 */
package app.ui.hosts;

import android.content.Intent;
import android.view.View;

import com.alsarex.adminhands.R;
import com.alsarex.adminhands.ui.activities.HostEditActivity;

import app.billing2.PurchaseRouter;
import app.util3.DialogHelper;

public final class AddHostClickListener3 implements View.OnClickListener {
    public final HostsFragment fragment;

    public AddHostClickListener3(HostsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        HostsFragment fragment = this.fragment;
        // The menu is collapsed and the flag cleared before any branch runs, so the menu is closed
        // whatever follows.
        if (fragment.isModeActive) {
            fragment.collapseFabMenu();
            fragment.isModeActive = false;
        }
        boolean unlocked = PurchaseRouter.hasUnlockFeature(fragment.getActivity());
        if (fragment.hostsAdapter.getGroupCount() == 0) {
            DialogHelper.showMessageDialog(fragment.getContext(), fragment.getString(R.string.hosts_no_group_found),
                    fragment.getString(com.alsarex.adminhands.R.string.ok));
        } else if (unlocked) {
            fragment.startActivity(new Intent(fragment.getActivity(), HostEditActivity.class));
        } else if (fragment.getHostCount() >= 5) {
            // without the unlock only a limited number of hosts may be added
            int message = PurchaseRouter.isOldFeatureBought(fragment.getActivity())
                    ? R.string.hosts_locked_old : R.string.hosts_locked_new;
            // With 5 hosts and no unlock this dialog appears, while with 4 the last branch opens
            // the editor. Yes goes to DismissExitClickListener and no uses DismissClickListener.
            DialogHelper.showQuestionDialog(fragment.getActivity(), fragment.getString(message),
                    fragment.getString(com.alsarex.adminhands.R.string.yes), fragment.getString(com.alsarex.adminhands.R.string.no),
                    new DismissExitClickListener(fragment), DismissClickListener.INSTANCE);
        } else {
            fragment.startActivity(new Intent(fragment.getActivity(), HostEditActivity.class));
        }
    }
}
