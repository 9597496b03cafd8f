/*
 * Builds the action menu of the logs screen with three entries: save, copy and the clear label.
 * Each entry is tied to a listener bound to the same fragment, and the menu is shown in a titled
 * dialog.
 */
package app.ui.hosts;

import android.view.View;

import app.util2.Helpers;
import app.util.dialog.MenuDialog;
import app.util.menu.KeyMenuAdapter;
import app.util.menu.KeyMenuItem;

import com.alsarex.adminhands.R;

public class LogsActionsClickListener implements View.OnClickListener {

    public final LogsFragment fragment;

    public LogsActionsClickListener(LogsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        KeyMenuAdapter adapter = new KeyMenuAdapter(fragment.getActivity());
        int resId = R.string.logs_action_save;
        // Labels and listeners pair only by the order of these calls.
        adapter.items.add(new KeyMenuItem(0, resId, new SaveLogsClickListener(this.fragment)));
        // Each add is followed by a change notice, although nothing displays this adapter until it
        // is set on the dialog params below.
        adapter.notifyDataSetChanged();
        int resId2 = R.string.logs_action_copy;
        adapter.items.add(new KeyMenuItem(0, resId2, new CopyLogsClickListener(this.fragment)));
        adapter.notifyDataSetChanged();
        int resId3 = R.string.logs_action_clear;
        adapter.items.add(new KeyMenuItem(0, resId3, new PickerResultClickListener(this.fragment)));
        adapter.notifyDataSetChanged();
        MenuDialog.Params p = new MenuDialog.Params(fragment.getActivity());
        // The title is read through the fragment's resources, so the fragment has to be attached
        // when the button is clicked.
        p.title = fragment.getString(R.string.logs_actions);
        p.items = adapter;
        Helpers.showDialog(p);
    }
}
