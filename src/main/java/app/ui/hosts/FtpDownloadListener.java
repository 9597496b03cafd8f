/*
 * After a file is chosen, it shows the fetch message dialog, stores it in the fragment's
 * fetchDialog, and starts a FileTreeScanner for that path on a new thread.
 */
package app.ui.hosts;

import app.util.dialog.FileChooserDialog;
import app.util.dialog.SimpleDialog;

import com.alsarex.adminhands.R;

public final class FtpDownloadListener implements FileChooserDialog.FileSelectionCallback {
    public final FtpFragment fragment;

    public FtpDownloadListener(FtpFragment ftpFragment) {
        this.fragment = ftpFragment;
    }

    @Override
    public final void onFileSelected(String str) {
        this.fragment.fetchDialog = SimpleDialog.createMessage(this.fragment.getActivity(), this.fragment.getString(R.string.ftp_downloading_fetch));
        this.fragment.fetchDialog.show();
        new Thread(new FileTreeScanner(this.fragment, str)).start();
    }
}
