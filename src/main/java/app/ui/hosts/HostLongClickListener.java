/*
 * Long-press handler for the expandable hosts list. The packed id tells whether a host row or a
 * group row was pressed, and a titled menu dialog is built with actions for that item. Each menu
 * entry gets its own listener, which carries the fragment and the pressed positions so the action
 * works on those positions in the adapter's groups. Returning true consumes the long press; any
 * other row type is left to default handling.
 */
package app.ui.hosts;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.alsarex.adminhands.R;

import app.model2.Host;
import app.model2.HostGroup;
import app.util.dialog.MenuDialog;
import app.util2.Helpers;
import app.util.menu.KeyMenuAdapter;
import app.util.menu.KeyMenuItem;

public final class HostLongClickListener implements AdapterView.OnItemLongClickListener {
    public final HostsFragment fragment;

    @Override
    public final boolean onItemLongClick(AdapterView adapterView, View view, int position, long id) {
        HostsFragment hostsFragment = this.fragment;
        // For an ExpandableListView the id passed here is a packed position. Type 1 marks a child
        // (host) row and type 0 a group row.
        int packedPositionType = ExpandableListView.getPackedPositionType(id);
        if (packedPositionType == 1) {
            int packedPositionGroup = ExpandableListView.getPackedPositionGroup(id);
            int packedPositionChild = ExpandableListView.getPackedPositionChild(id);
            // Both indices come from the same packed id. For example, the third host of the second
            // group gives group 1 and child 2, which index groups and then that group's hosts.
            Host host = hostsFragment.hostsAdapter.groups.get(packedPositionGroup).hosts.get(packedPositionChild);
            MenuDialog.Params params = new MenuDialog.Params(hostsFragment.getActivity());
            params.title = host.hostName;
            KeyMenuAdapter keyMenuAdapter = new KeyMenuAdapter(hostsFragment.getActivity(), true);
            keyMenuAdapter.items.add(new KeyMenuItem(0, R.string.hosts_child_menu_connect, new ProtocolClickListener(hostsFragment, packedPositionGroup, packedPositionChild, host)));
            // notifyDataSetChanged after each add keeps the adapter in step with its list. The
            // dialog is shown only after all five entries exist, in order: connect, edit, delete,
            // move, copy.
            keyMenuAdapter.notifyDataSetChanged();
            // The edit entry receives the host object itself along with its positions.
            keyMenuAdapter.items.add(new KeyMenuItem(0, R.string.hosts_child_menu_edit, new EditHostClickListener(hostsFragment, host, packedPositionGroup, packedPositionChild)));
            keyMenuAdapter.notifyDataSetChanged();
            keyMenuAdapter.items.add(new KeyMenuItem(0, R.string.hosts_child_menu_delete, new DeleteHostConfirmListener(hostsFragment, packedPositionGroup, packedPositionChild)));
            keyMenuAdapter.notifyDataSetChanged();
            keyMenuAdapter.items.add(new KeyMenuItem(0, R.string.hosts_child_menu_move, new MoveHostClickListener(hostsFragment, packedPositionGroup, packedPositionChild)));
            keyMenuAdapter.notifyDataSetChanged();
            keyMenuAdapter.items.add(new KeyMenuItem(0, R.string.hosts_child_menu_copy, new CopyToClickListener(hostsFragment, packedPositionGroup, packedPositionChild)));
            keyMenuAdapter.notifyDataSetChanged();
            params.items = keyMenuAdapter;
            Helpers.showDialog(params);
        } else if (ExpandableListView.getPackedPositionType(id) == 0) {
            int packedPositionGroup2 = ExpandableListView.getPackedPositionGroup(id);
            // Only the group index is read for a group row.
            HostGroup group = hostsFragment.hostsAdapter.groups.get(packedPositionGroup2);
            MenuDialog.Params params2 = new MenuDialog.Params(hostsFragment.getActivity());
            params2.title = group.name;
            KeyMenuAdapter keyMenuAdapter2 = new KeyMenuAdapter(hostsFragment.getActivity(), true);
            // The group menu offers edit, delete and copy, each bound to the group position.
            keyMenuAdapter2.items.add(new KeyMenuItem(0, R.string.hosts_group_menu_edit, new AddGroupClickListener2(hostsFragment, packedPositionGroup2)));
            keyMenuAdapter2.notifyDataSetChanged();
            keyMenuAdapter2.items.add(new KeyMenuItem(0, R.string.hosts_group_menu_delete, new GroupDeleteClickListener(hostsFragment, packedPositionGroup2)));
            keyMenuAdapter2.notifyDataSetChanged();
            keyMenuAdapter2.items.add(new KeyMenuItem(0, R.string.hosts_group_menu_copy, new HostCopyListener(hostsFragment, packedPositionGroup2)));
            keyMenuAdapter2.notifyDataSetChanged();
            params2.items = keyMenuAdapter2;
            Helpers.showDialog(params2);
        } else {
            // Any other packed type is not handled. Returning false lets the list apply its
            // default long-press behaviour.
            return false;
        }
        return true;
    }

    public HostLongClickListener(HostsFragment hostsFragment) {
        this.fragment = hostsFragment;
    }
}
