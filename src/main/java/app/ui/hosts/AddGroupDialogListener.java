/*
 * Handles the name prompt for a new host group. An empty name leaves the prompt open and shows a
 * message. Any other text closes the prompt, appends a HostGroup with that name to the fragment's
 * adapter list and redraws the list.
 */
package app.ui.hosts;

import android.content.DialogInterface;

import app.model2.HostGroup;
import app.util.dialog.DialogListener;
import app.util3.DialogHelper;

import com.alsarex.adminhands.R;

public class AddGroupDialogListener implements DialogListener {
    public final HostsFragment fragment;

    public AddGroupDialogListener(HostsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPositive(DialogInterface dialog, String text) {
        // Only zero length is rejected here, so a name made of spaces is still accepted.
        if (text.length() == 0) {
            DialogHelper.showMessageDialog(fragment.getContext(), fragment.getString(R.string.hosts_action_add_group_empty), fragment.getString(com.alsarex.adminhands.R.string.ok));
        } else {
            dialog.dismiss();
            HostGroup group = new HostGroup();
            group.name = text;
            fragment.hostsAdapter.groups.add(group);
            fragment.hostsAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public void onNegative(DialogInterface dialog) {
        dialog.dismiss();
    }
}
