/*
 * A long press on a group row opens a menu dialog titled with the actions string.
 */
package app.ui.hosts;

import android.view.View;

import com.alsarex.adminhands.R;

import app.identity.Identity;
import app.util.dialog.MenuDialog;
import app.util.menu.KeyMenuAdapter;
import app.util.menu.KeyMenuItem;

public class HostGroupLongClickListener implements View.OnLongClickListener {
    public final IdentitiesFragment.IdentitiesAdapter holder;
    public final Identity hostItem;
    public final int position;

    public HostGroupLongClickListener(IdentitiesFragment.IdentitiesAdapter identitiesAdapter, Identity identity, int position) {
        this.holder = identitiesAdapter;
        this.hostItem = identity;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        MenuDialog.Params params = new MenuDialog.Params(this.holder.getIdentitiesFragment().getActivity());
        params.title = (this.holder.getIdentitiesFragment().getActivity().getString(R.string.menu_actions));
        IdentitiesFragment.IdentitiesAdapter identitiesAdapter = this.holder;
        long identityId = this.hostItem.recordId;
        int itemPosition = this.position;
        // The menu has a single delete item, whose PositionClickListener is given the adapter and
        // the row position captured when this listener was created.
        KeyMenuAdapter keyMenuAdapter = new KeyMenuAdapter(identitiesAdapter.getIdentitiesFragment().getActivity(), true);
        KeyMenuItem deleteItem = new KeyMenuItem(0, R.string.hosts_group_menu_delete, new PositionClickListener(identitiesAdapter, itemPosition));
        keyMenuAdapter.items.add(deleteItem);
        // The item is added straight to the adapter's items list, so the adapter must be told to
        // refresh before the dialog shows it.
        keyMenuAdapter.notifyDataSetChanged();
        params.items = keyMenuAdapter;
        new MenuDialog(params).show();
        // Returning false reports the long press as not consumed, so the view's normal click
        // handling is not suppressed.
        return false;
    }
}
