/*
 * Handles the checkbox of a host group. The group's selected flag and every host in the group take
 * the box's state. The adapter's groups then become the repository's cached model, the list
 * redraws and the fragment updates its delete button.
 */
package app.ui.hosts;

import android.view.View;
import android.widget.CompoundButton;

import app.model2.GroupList;
import app.model2.Host;
import app.common.HostsRepository;

import java.util.List;

public final class ToggleGroupClickListener implements View.OnClickListener {

    public final HostsFragment.HostsAdapter adapter;
    public final int groupPosition;

    public ToggleGroupClickListener(HostsFragment.HostsAdapter adapter, int groupPosition) {
        this.adapter = adapter;
        this.groupPosition = groupPosition;
    }

    @Override
    public final void onClick(View v) {
        HostsFragment.HostsAdapter adapter = this.adapter;
        int groupPosition = this.groupPosition;
        boolean checked = ((CompoundButton) v).isChecked();
        adapter.groups.get(groupPosition).selected = checked;
        List<Host> hosts = adapter.groups.get(groupPosition).hosts;
        // A group whose host list is null only changes its own selected flag.
        if (hosts != null) {
            for (Host it : hosts) {
                it.checked = checked;
            }
        }
        // The cached model holds the adapter's own groups list, so both show the same checked
        // state.
        GroupList cachedGroups = new GroupList();
        cachedGroups.groups = adapter.groups;
        HostsRepository.INSTANCE.cachedModel = cachedGroups;
        adapter.notifyDataSetChanged();
        adapter.fragment.updateDeleteButton();
    }
}
