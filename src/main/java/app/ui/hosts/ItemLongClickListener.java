/*
 * Long-press handler for a connection row. It opens a titled action menu with a single delete
 * entry tied to the row's adapter position. The menu is built only while the fragment is attached
 * and the connection has a target host.
 */
package app.ui.hosts;

import android.view.View;

import com.alsarex.adminhands.R;

import app.hostinfo.ConnectionInfo;
import app.model2.Host;
import app.util.dialog.MenuDialog;
import app.util2.Helpers;
import app.util.menu.KeyMenuAdapter;
import app.util.menu.KeyMenuItem;

public final class ItemLongClickListener implements View.OnLongClickListener {
    public final HostsFragment.ConnectionAdapter holder;
    public final ConnectionInfo host;
    public final int position;

    public ItemLongClickListener(HostsFragment.ConnectionAdapter holder, ConnectionInfo host, int position) {
        this.holder = holder;
        this.host = host;
        this.position = position;
    }
    @Override
    public final boolean onLongClick(View v) {
        Host entryHost = host.target;
        if (holder.fragment.getActivity() != null && entryHost != null) {
            MenuDialog.Params builder = new MenuDialog.Params(holder.fragment.getActivity());
            builder.title = holder.fragment.getString(R.string.menu_actions);
            KeyMenuAdapter adapter = new KeyMenuAdapter(holder.fragment.getActivity(), true);
            // The entry's click goes to PositionItemClickListener with the position captured here,
            // which checks it against the current list size before using it.
            KeyMenuItem deleteItem = new KeyMenuItem(0, R.string.hosts_group_menu_delete, new PositionItemClickListener(holder, position));
            adapter.items.add(deleteItem);
            adapter.notifyDataSetChanged();
            builder.items = adapter;
            Helpers.showDialog(builder);
        }
        // Returning false leaves the long press unconsumed, so other handlers on the view may
        // still react to it.
        return false;
    }
}
