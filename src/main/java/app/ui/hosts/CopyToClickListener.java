/*
 * On click, opens a spinner dialog titled with the copy-to string and built from the fragment's
 * group adapter. It hands the choice to HostCopyToGroupListener, together with the group and child
 * indexes captured for the clicked host when this listener was made.
 */
package app.ui.hosts;

import android.view.View;

import app.util.dialog.SpinnerDialog;

import com.alsarex.adminhands.R;

public final class CopyToClickListener implements View.OnClickListener {
    public final HostsFragment fragment;
    public final int groupIndex;
    public final int childIndex;

    @Override
    public final void onClick(View view) {
        HostsFragment hostsFragment = this.fragment;
        int groupIndex = this.groupIndex;
        int childIndex = this.childIndex;
        SpinnerDialog.showSpinner(hostsFragment.getActivity(), hostsFragment.createGroupSpinnerAdapter(), R.string.hosts_copy_to, groupIndex, new HostCopyToGroupListener(hostsFragment, groupIndex, childIndex));
    }

    public CopyToClickListener(HostsFragment fragment, int groupIndex, int childIndex) {
        this.fragment = fragment;
        this.groupIndex = groupIndex;
        this.childIndex = childIndex;
    }
}
