package app.ui.hosts;

import com.alsarex.adminhands.R;

import app.action.ui.FileListAdapter;
import app.billing.DirectoryListing;
import app.util.dialog.MenuDialog;
import app.util2.Helpers;

/**
 * The file list's row actions: a tap on a folder or link enters it; a tap on a file, or any long
 * press, opens the file's operations menu.
 */
public final class PanelListenerHolder implements FileListAdapter.FileActionListener {
    public final FtpFragment fragment;

    public PanelListenerHolder(FtpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DirectoryListing.FileEntry file) {
        DirectoryListing.FileType type = file.getType();
        if (type == DirectoryListing.FileType.DIR || type == DirectoryListing.FileType.SYMLINK) {
            fragment.changeDirectory(file.getName());
        } else {
            onLongClick(file);
        }
    }

    @Override
    public void onLongClick(DirectoryListing.FileEntry file) {
        if (fragment.getActivity() == null) {
            return;
        }
        MenuDialog.Params params = new MenuDialog.Params(fragment.getActivity());
        params.title = fragment.getString(R.string.ftp_action_operations);
        params.items = FtpFragment.buildFileMenu(fragment, file);
        Helpers.showDialog(params);
    }
}
