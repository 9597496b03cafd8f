/*
 * Handles the checkbox of a single host in the hosts list. It stores the box state on the host at
 * the stored group and child positions. It then marks the group as selected only when all of its
 * hosts are checked and publishes the adapter's groups as the repository's cached model. Finally
 * it redraws the list and lets the fragment update its delete button.
 */
package app.ui.hosts;

import android.view.View;
import android.widget.CompoundButton;

import app.model2.GroupList;
import app.model2.Host;
import app.common.HostsRepository;

public final class ToggleChildClickListener implements View.OnClickListener {

    public final HostsFragment.HostsAdapter adapter;
    public final int groupPosition;
    public final int childPosition;

    public ToggleChildClickListener(HostsFragment.HostsAdapter adapter, int groupPosition, int childPosition) {
        this.adapter = adapter;
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
    }

    @Override
    public final void onClick(View v) {
        HostsFragment.HostsAdapter adapter = this.adapter;
        int groupPosition = this.groupPosition;
        int childPosition = this.childPosition;
        boolean checked = ((CompoundButton) v).isChecked();
        adapter.groups.get(groupPosition).hosts.get(childPosition).checked = checked;
        // Example: in a group of three hosts with two checked, checking the third sets selected to
        // true; unchecking any one of them sets it to false.
        boolean selected = true;
        for (Host host : adapter.groups.get(groupPosition).hosts) {
            if (!host.checked) {
                selected = false;
                break;
            }
        }
        adapter.groups.get(groupPosition).selected = selected;
        // The cached model wraps the adapter's own list, so later changes to adapter.groups also
        // show through it.
        GroupList cachedGroups = new GroupList();
        cachedGroups.groups = adapter.groups;
        HostsRepository.INSTANCE.cachedModel = cachedGroups;
        adapter.notifyDataSetChanged();
        adapter.fragment.updateDeleteButton();
    }
}
