/*
 * Handles the result of a remote directory listing. On success it hands the listed files to the
 * terminal manager as a transfer into the target file. Both paths first make sure the fragment is
 * still attached and close the progress dialog. A failure shows the error text in a message
 * dialog.
 */
package app.ui.hosts;

import java.io.File;
import java.util.List;

import org.talrelix.service.TerminalManager;

import app.billing.DirectoryListing;
import app.billing.TransferClient;
import app.util.dialog.SimpleDialog;

public class FileExportCallback implements TransferClient.ListCallback {
    public final FtpFragment fragment;
    public final SimpleDialog progressDialog;
    public final File targetFile;

    public FileExportCallback(FtpFragment fragment, SimpleDialog progressDialog, File targetFile) {
        this.fragment = fragment;
        this.progressDialog = progressDialog;
        this.targetFile = targetFile;
    }
    @Override
    public void onDirectoryListed(DirectoryListing directoryListing) {
        // A detached fragment has no activity to show dialogs in, so the result is dropped.
        if (fragment.getActivity() == null)
            return;
        progressDialog.dismissSafely();
        List files = FtpFragment.reversedFiles(fragment, directoryListing);
        TerminalManager manager = fragment.terminalManager;
        // The transfer starts only when the fragment agrees to begin a download operation with
        // this manager.
        if (fragment.startDownloadOperation(manager)) {
            manager.startFileTransfer(fragment.transport, this.targetFile, files);
        }
    }
    @Override
    public void onFailure(String errorMessage) {
        if (fragment.getActivity() == null)
            return;
        progressDialog.dismissSafely();
        SimpleDialog.showMessage(fragment.getActivity(), errorMessage);
    }
}
