/*
 * Handles the result of listing a remote directory and, on success, starts downloading the listed
 * entries into a target Uri. The files from FtpFragment.reversedFiles go to the FileDownloader
 * held in NetworkOperationsManager.c, and work starts at index 0. Before that, the fragment's
 * TerminalManager gets a loading listener and the transport's unique id. On failure the progress
 * dialog closes and the error text is shown. Both paths do nothing once the fragment no longer has
 * an activity.
 */
package app.ui.hosts;

import android.net.Uri;

import app.billing.DirectoryListing;
import app.billing.FileDownloader;
import app.billing.LoadingState;
import app.billing.TransferClient;
import app.util.dialog.SimpleDialog;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

import org.talrelix.service.NetworkOperationsManager;
import org.talrelix.service.TerminalManager;

public class FileListCallback implements TransferClient.ListCallback {
    public final FtpFragment browser;
    public final SimpleDialog progressDialog;
    public final Uri toDir;

    public FileListCallback(FtpFragment browser, SimpleDialog progressDialog, Uri toDir) {
        this.browser = browser;
        this.progressDialog = progressDialog;
        this.toDir = toDir;
    }

    @Override
    public void onDirectoryListed(DirectoryListing listing) {
        // A detached fragment has no activity, so the listing is dropped and the progress dialog
        // is not touched.
        if (this.browser.getActivity() != null) {
            this.progressDialog.dismissSafely();
            // The downloader gets the list built by FtpFragment.reversedFiles from this fragment
            // and listing, not the raw listing entries.
            List<DirectoryListing.FileEntry> reversedFiles = FtpFragment.reversedFiles(this.browser, listing);
            Uri targetDir = this.toDir;
            TerminalManager service = this.browser.terminalManager;
            // Nothing is started unless the fragment agrees to begin a download operation on this
            // service.
            if (this.browser.startDownloadOperation(service)) {
                TransferClient transport = this.browser.transport;
                Objects.requireNonNull(service);
                Intrinsics.checkNotNullParameter(transport, "transport");
                Intrinsics.checkNotNullParameter(targetDir, "toDir");
                Intrinsics.checkNotNullParameter(reversedFiles, "fileList");
                // The service registers its loading listener and records which transport is in use
                // before the downloader reads its loading state below.
                service.registerLoadingListener();
                service.transportId = transport.getUniqueId();
                NetworkOperationsManager networkOps = NetworkOperationsManager.INSTANCE;
                LoadingState loadingState = service.getLoadingStateInfo();
                Objects.requireNonNull(networkOps);
                Intrinsics.checkNotNullParameter(transport, "transport");
                Intrinsics.checkNotNullParameter(targetDir, "toDir");
                Intrinsics.checkNotNullParameter(reversedFiles, "fileList");
                Intrinsics.checkNotNullParameter(loadingState, "lsi");
                // When no FileDownloader is set here, the listing is dropped without starting
                // anything or telling the user.
                FileDownloader deleter = NetworkOperationsManager.c;
                if (deleter != null) {
                    Intrinsics.checkNotNullParameter(transport, "transport");
                    Intrinsics.checkNotNullParameter(targetDir, "toDir");
                    Intrinsics.checkNotNullParameter(reversedFiles, "files");
                    Intrinsics.checkNotNullParameter(loadingState, "lsi");
                    boolean empty = true;
                    // An empty list also starts nothing, so resolveFile(0) is only ever reached
                    // with at least one entry.
                    if (!reversedFiles.isEmpty()) {
                        empty = false;
                    }
                    if (!empty) {
                        // Order matters: fileList and toDir must be set before start and
                        // resolveFile, which then begin with the first entry.
                        deleter.fileList = reversedFiles;
                        deleter.toDir = targetDir;
                        deleter.start(transport, loadingState);
                        deleter.resolveFile(0);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onFailure(String error) {
        // The same detachment check as above; without an activity there is nowhere to show the
        // message.
        if (this.browser.getActivity() != null) {
            this.progressDialog.dismissSafely();
            SimpleDialog.showMessage(this.browser.getActivity(), error);
        }
    }
}
