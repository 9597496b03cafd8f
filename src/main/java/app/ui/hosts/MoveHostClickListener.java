/*
 * Click handler that starts moving one host to another group. It shows a spinner dialog of groups
 * titled hosts_move_to, with the host's current group preselected. MoveHostDialogListener performs
 * the move for the chosen group, using the indexes fixed when this listener was created.
 */
package app.ui.hosts;

import android.view.View;

import com.alsarex.adminhands.R;

import app.util.dialog.SpinnerDialog;

final class MoveHostClickListener implements View.OnClickListener {
    private final HostsFragment fragment;
    private final int groupIndex;
    private final int hostIndex;

    MoveHostClickListener(HostsFragment fragment, int groupIndex, int hostIndex) {
        this.fragment = fragment;
        this.groupIndex = groupIndex;
        this.hostIndex = hostIndex;
    }

    @Override
    public final void onClick(View view) {
        HostsFragment fragment = this.fragment;
        int groupIndex = this.groupIndex;
        int hostIndex = this.hostIndex;
        SpinnerDialog.showSpinner(fragment.getActivity(),
                fragment.createGroupSpinnerAdapter(),
                R.string.hosts_move_to,
                groupIndex,
                new MoveHostDialogListener(fragment, groupIndex, hostIndex));
    }
}
