package app.ui.hosts;

import android.app.Activity;
import android.view.View;

import com.alsarex.adminhands.R;

import app.util.dialog.MenuDialog;
import app.util.menu.KeyMenuAdapter;
import app.util.menu.KeyMenuItem;
import app.util2.Helpers;

/**
 * Long press on a row of the file servers list: a menu whose one entry, delete, asks to close the
 * session.
 */
public final class GroupLongClickListener implements View.OnLongClickListener {
    public final FileServersFragment.TerminalsAdapter adapter;
    public final int position;

    public GroupLongClickListener(FileServersFragment.TerminalsAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final boolean onLongClick(View view) {
        Activity activity = adapter.fragment.getActivity();
        if (activity != null) {
            MenuDialog.Params menu = new MenuDialog.Params(activity);
            menu.title = activity.getString(R.string.menu_actions);
            KeyMenuAdapter items = new KeyMenuAdapter(activity, true);
            items.add(new KeyMenuItem(0, R.string.hosts_group_menu_delete, new ServerCloseItemClickListener(adapter, position)));
            menu.items = items;
            Helpers.showDialog(menu);
        }
        return false;
    }
}
