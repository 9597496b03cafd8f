/*
 * Click handler for the add-host button of the hosts list. When hosts are selected, it opens
 * ActionsActivity with createNew=true if the fragment allows more hosts; otherwise it asks the
 * hosts_locked2 question with a ConfirmExitDialogListener. When nothing is selected, it opens
 * ActionsActivity with createNew=false if ActionStack holds entries, and shows the bulk-impossible
 * message otherwise.
 */
package app.ui.hosts;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.documents.ActionStack;
import app.util.dialog.SimpleDialog;
import app.util3.DialogHelper;

import com.alsarex.adminhands.R;
import com.alsarex.adminhands.ui.activities.ActionsActivity;

import java.util.ArrayList;

public final class AddHostClickListener implements View.OnClickListener {
    public final HostsFragment fragment;

    public AddHostClickListener(HostsFragment hostsFragment) {
        this.fragment = hostsFragment;
    }

    @Override
    public final void onClick(View view) {
        HostsFragment hostsFragment = this.fragment;
        // getSelectedHosts must return an ArrayList, because any other List type fails this cast.
        if (((ArrayList) hostsFragment.getSelectedHosts()).size() > 0) {
            if (hostsFragment.canAddMoreHosts()) {
                Intent intent = new Intent(hostsFragment.getActivity(), ActionsActivity.class);
                intent.putExtra("createNew", true);
                hostsFragment.startActivity(intent);
                return;
            }
            FragmentActivity activity = hostsFragment.getActivity();
            // A fragment that is no longer attached shows no dialog.
            if (activity != null) {
                SimpleDialog.showQuestion(activity, R.string.hosts_locked2, new ConfirmExitDialogListener(hostsFragment, activity));
            }
        } else if (ActionStack.INSTANCE.size() <= 0) {
            DialogHelper.showMessageDialog(hostsFragment.getContext(), hostsFragment.getString(R.string.hosts_bulk_impossible), hostsFragment.getString(com.alsarex.adminhands.R.string.ok));
        } else {
            Intent intent2 = new Intent(hostsFragment.getActivity(), ActionsActivity.class);
            intent2.putExtra("createNew", false);
            hostsFragment.startActivity(intent2);
        }
    }
}
