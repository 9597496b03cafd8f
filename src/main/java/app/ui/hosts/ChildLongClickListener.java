/*
 * Handles long presses in the pick-host expandable list. A child row opens a menu titled with the
 * host name, whose single entry selects that host through HostRowClickListener. A group row is
 * consumed without a menu. Any other row type returns false and is left unhandled.
 */
package app.ui.hosts;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.alsarex.adminhands.R;

import app.model2.Host;
import app.model2.HostGroup;
import app.util.dialog.MenuDialog;
import app.util.menu.KeyMenuAdapter;
import app.util.menu.KeyMenuItem;

public class ChildLongClickListener implements AdapterView.OnItemLongClickListener {
    public final PickHostFragment owner;

    public ChildLongClickListener(PickHostFragment pickHostFragment)
    {
        owner = pickHostFragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The id is a packed expandable-list position. Its type separates child rows from group
        // rows, and its parts index adapter.groups and then that group's hosts.
        if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            int groupPosition = ExpandableListView.getPackedPositionGroup(id);
            int childPosition = ExpandableListView.getPackedPositionChild(id);
            Host item = owner.adapter.groups.get(groupPosition).hosts.get(childPosition);

            MenuDialog.Params params = new MenuDialog.Params(owner.getActivity());
            params.title = item.hostName;
            PickHostFragment owner = this.owner;
            KeyMenuAdapter menu = new KeyMenuAdapter(owner.getActivity(), true);
            KeyMenuItem selectItem = new KeyMenuItem(0, R.string.pickhost_child_select,
                    new HostRowClickListener(owner, groupPosition, childPosition, item));
            menu.items.add(selectItem);
            // The adapter is refreshed after the item is added, so the menu lists it.
            menu.notifyDataSetChanged();
            params.items = menu;
            MenuDialog dialog = new MenuDialog(params);
            dialog.show();
            return true;
        } else
        if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
            int groupPosition = ExpandableListView.getPackedPositionGroup(id);
            HostGroup item = owner.adapter.groups.get(groupPosition);
            return true;
        }
        return false;
    }
}
