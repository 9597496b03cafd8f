/*
 * Builds and shows the action menu of the FTP screen. Each entry pairs a string label with a click
 * listener bound to the same fragment, in this order: upload file, upload folder, the sort label,
 * logs, change view, create folder and a hidden-files toggle. The filled adapter goes to the
 * dialog through MenuDialog.Params and Helpers.showDialog.
 */
package app.ui.hosts;

import android.view.View;

import app.util2.Helpers;
import app.util.dialog.MenuDialog;
import app.util.menu.KeyMenuAdapter;
import app.util.menu.KeyMenuItem;

import com.alsarex.adminhands.R;

public final class FtpActionsClickListener implements View.OnClickListener {

    public final FtpFragment fragment;

    public FtpActionsClickListener(FtpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        MenuDialog.Params p = new MenuDialog.Params(fragment.getActivity());
        p.title = fragment.getString(R.string.ftp_actions_title);
        KeyMenuAdapter adapter = new KeyMenuAdapter(fragment.getActivity());
        adapter.items.add(new KeyMenuItem(0,
                R.string.ftp_action_upload_file,
                new OpenDocumentClickListener(this.fragment)));
        // The adapter is notified after every add, but it only reaches the dialog at the end
        // through p.items. By then it holds all seven entries.
        adapter.notifyDataSetChanged();
        adapter.items.add(new KeyMenuItem(0,
                R.string.ftp_action_upload_folder,
                new OpenDocumentTreeClickListener(this.fragment)));
        adapter.notifyDataSetChanged();
        adapter.items.add(new KeyMenuItem(0,
                R.string.ftp_action_sort,
                new ExportAllClickListener(this.fragment)));
        adapter.notifyDataSetChanged();
        adapter.items.add(new KeyMenuItem(0,
                R.string.ftp_action_logs,
                new ShowLogsClickListener(this.fragment)));
        adapter.notifyDataSetChanged();
        adapter.items.add(new KeyMenuItem(0,
                R.string.ftp_action_change_view,
                new ViewTypeClickListener(this.fragment)));
        adapter.notifyDataSetChanged();
        adapter.items.add(new KeyMenuItem(0,
                R.string.ftp_action_create_folder,
                new CreateFolderClickListener(this.fragment)));
        adapter.notifyDataSetChanged();
        // Only this last label depends on state. It reads as hide while the transport shows hidden
        // files and as show otherwise, and the same ToggleHiddenListener handles both cases.
        int resId = this.fragment.transport.getShowHidden() ?
                R.string.ftp_action_hide_hidden : R.string.ftp_action_show_hidden;
        adapter.items.add(new KeyMenuItem(0,
                resId,
                new ToggleHiddenListener(this.fragment)));
        adapter.notifyDataSetChanged();
        p.items = adapter;
        Helpers.showDialog(p);
    }
}
