/*
 * Asks for confirmation before deleting a group. Yes runs DeleteHostDialogListener with the
 * position captured when this listener was built, and No uses DismissDialogListener.
 */
package app.ui.hosts;

import android.view.View;

import app.util3.DialogHelper;

import com.alsarex.adminhands.R;

public final class GroupDeleteClickListener implements View.OnClickListener {
    public final HostsFragment fragment;
    public final int position;

    public GroupDeleteClickListener(HostsFragment hostsFragment, int i) {
        this.fragment = hostsFragment;
        this.position = i;
    }

    @Override
    public final void onClick(View view) {
        HostsFragment hostsFragment = this.fragment;
        int i = this.position;
        DialogHelper.showQuestionDialog(hostsFragment.getActivity(), hostsFragment.getString(R.string.hosts_group_delete_confirmation), hostsFragment.getString(com.alsarex.adminhands.R.string.yes), hostsFragment.getString(com.alsarex.adminhands.R.string.no), new DeleteHostDialogListener(hostsFragment, i), DismissDialogListener.INSTANCE);
    }
}
