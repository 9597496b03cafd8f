/*
 * Builds and shows the FTP actions menu on click. The checked file entries are gathered into one
 * list, and the download, permissions and delete items all share it, so each handler acts on the
 * selection as it stood when the menu opened. With no adapter or an empty listing, the dialog is
 * still shown, but without items.
 */
package app.ui.hosts;

import android.view.View;

import app.util.menu.KeyMenuAdapter;
import app.util.menu.KeyMenuItem;

import app.action.ui.FileListAdapter;
import app.billing.DirectoryListing;
import app.util.dialog.MenuDialog;
import app.util2.Helpers;

import java.util.ArrayList;

import com.alsarex.adminhands.R;

public final class ActionsMenuListener implements View.OnClickListener {
    public final FtpFragment fragment;

    public ActionsMenuListener(FtpFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        FtpFragment fragment = this.fragment;
        MenuDialog.Params params = new MenuDialog.Params(fragment.getActivity());
        params.title = fragment.getString(R.string.ftp_actions_title);
        FileListAdapter files = fragment.adapter;
        KeyMenuAdapter menuAdapter = null;
        // A null adapter or zero items leaves menuAdapter null, so params.items is set to null
        // below.
        if (!(files == null || files.getItemCount() == 0)) {
            // This list is filled once here; entries checked after the menu opens are not added to
            // it.
            ArrayList selected = new ArrayList();
            for (int i = 0; i < fragment.adapter.getItemCount(); i++) {
                DirectoryListing.FileEntry entry = fragment.adapter.files.get(i);
                if (entry.isChecked()) {
                    selected.add(entry);
                }
            }
            // The menu adapter is created only when there are files, so the three items exist only
            // in that case.
            menuAdapter = new KeyMenuAdapter(fragment.getActivity());
            menuAdapter.add(
                    new KeyMenuItem(
                            0, R.string.ftp_action_ops_download,
                            new ProcessSelectedClickListener(fragment, selected)));
            menuAdapter.add(
                    new KeyMenuItem(
                            0, R.string.ftp_action_ops_permissions,
                            new SetPermissionsClickListener(fragment, selected)));
            menuAdapter.add(
                    new KeyMenuItem(
                            0, R.string.ftp_action_ops_delete,
                            new SelectedFilesClickListener(fragment, selected)));
        }
        params.items = menuAdapter;
        Helpers.showDialog(params);
    }
}
