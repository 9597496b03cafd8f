/*
 * Starts deleting the current selection on the hosts screen. It reads the selected hosts and
 * groups from the fragment, then either explains that nothing can be deleted or asks the user to
 * confirm.
 */
package app.ui.hosts;

import android.view.View;

import app.model2.Host;
import app.model2.HostGroup;
import app.util.dialog.SimpleDialog;
import app.util3.DialogHelper;

import com.alsarex.adminhands.R;

import java.util.List;

public final class DeleteHostsClickListener implements View.OnClickListener {
    public final HostsFragment owner;

    @Override
    public final void onClick(View view) {
        HostsFragment hostsFragment = this.owner;
        List<Host> selectedHosts = hostsFragment.getSelectedHosts();
        List<HostGroup> selectedGroups = hostsFragment.getSelectedGroups();
        // The message path is taken only when both lists are empty. One selected host or one
        // selected group is enough to reach the question; for example, 0 hosts and 2 groups asks
        // for confirmation.
        if (selectedHosts.size() <= 0 && selectedGroups.size() <= 0) {
            DialogHelper.showMessageDialog(hostsFragment.getContext(), hostsFragment.getString(R.string.hosts_delete_impossible), hostsFragment.getString(com.alsarex.adminhands.R.string.ok));
        } else {
            // Only the selected hosts list is handed to the confirmation listener here, together
            // with the fragment.
            SimpleDialog.showQuestion(hostsFragment.getActivity(), R.string.hosts_delete_confirm, new DeleteSelectedDialogListener(hostsFragment, selectedHosts));
        }
    }

    public DeleteHostsClickListener(HostsFragment hostsFragment) {
        this.owner = hostsFragment;
    }
}
