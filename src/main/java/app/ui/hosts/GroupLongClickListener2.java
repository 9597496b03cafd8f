/*
 * Long-press handler for a row of the actions list. It opens a menu titled with the actions label
 * holding one delete entry, and choosing that entry runs ChildItemClickListener with this row's
 * adapter and position.
 */
package app.ui.hosts;

import android.view.View;

import com.alsarex.adminhands.R;

import app.documents.Action;
import app.util.dialog.MenuDialog;
import app.util.menu.KeyMenuAdapter;
import app.util.menu.KeyMenuItem;

public class GroupLongClickListener2 implements View.OnLongClickListener {
    public final ActionsFragment.ActionsAdapter holder;
    public final Action item;
    public final int position;

    public GroupLongClickListener2(ActionsFragment.ActionsAdapter holder, Action item, int position) {
        this.holder = holder;
        this.item = item;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        MenuDialog.Params params = new MenuDialog.Params(holder.owner.getActivity());
        params.title = holder.owner.getString(R.string.menu_actions);
        ActionsFragment.ActionsAdapter holder = this.holder;
        int position = this.position;
        KeyMenuAdapter menu = new KeyMenuAdapter(holder.owner.getActivity(), true);
        KeyMenuItem deleteItem = new KeyMenuItem(0, R.string.hosts_group_menu_delete,
                new ChildItemClickListener(holder, position));
        // The adapter is refreshed after the entry is added, so the dialog lists it.
        menu.add(deleteItem);
        menu.notifyDataSetChanged();
        params.items = menu;
        MenuDialog dialog = new MenuDialog(params);
        dialog.show();
        // Returning false reports the long press to the view as not consumed.
        return false;
    }
}
