/*
 * Receives the folder chosen for a download and starts fetching the pending remote files into it.
 * A message dialog is shown first. The transport then lists subfiles of the pending entries and
 * hands the results, the dialog and the target folder to FileExportCallback.
 */
package app.ui.hosts;

import java.io.File;
import java.util.List;

import app.billing.DirectoryListing;
import app.util.dialog.FileChooserDialog;
import app.util.dialog.SimpleDialog;
import com.alsarex.adminhands.R;

public final class DownloadPathCallback implements FileChooserDialog.FileSelectionCallback {
    public final FtpFragment fragment;

    public DownloadPathCallback(FtpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFileSelected(String path) {
        FtpFragment fragment = this.fragment;
        List<DirectoryListing.FileEntry> pendingFiles = fragment.pendingFiles;
        // Nothing happens when the fragment is detached or no files are pending.
        if (fragment.getActivity() != null && pendingFiles != null) {
            SimpleDialog dialog = SimpleDialog.createMessage(fragment.getActivity(),
                    fragment.getString(R.string.ftp_downloading_fetch));
            if (dialog != null) {
                dialog.show();
                File file = new File(path);
                fragment.transport.listSubfiles(pendingFiles,
                        new FileExportCallback(fragment, dialog, file));
            }
        }
    }
}
