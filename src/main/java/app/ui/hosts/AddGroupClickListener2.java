/*
 * On click, opens an input dialog prefilled with the name of the group at the stored position, and
 * routes the answer to AddGroupDialogListener2 with that group.
 */
package app.ui.hosts;

import android.view.View;

import com.alsarex.adminhands.R;

import app.model2.HostGroup;
import app.util.dialog.SimpleDialog;

public final class AddGroupClickListener2 implements View.OnClickListener {
    public final HostsFragment fragment;
    public final int position;

    public AddGroupClickListener2(HostsFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        // The position is fixed at construction, so the groups list must still hold that index
        // when the click arrives.
        HostGroup group = fragment.hostsAdapter.groups.get(this.position);
        SimpleDialog
                .showInput(fragment.getActivity(), R.string.hosts_action_add_group_prompt,
                        group.name, new AddGroupDialogListener2(fragment, group));
    }
}
