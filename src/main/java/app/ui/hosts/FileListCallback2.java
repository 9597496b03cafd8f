/*
 * Receives a directory listing for FtpFragment and puts it on screen, or handles the failure.
 * Disconnect-type errors lead to a new transport connection that carries a KeyChangeCallback
 * holding this callback and the path. Any other error is shown to the user.
 */
package app.ui.hosts;

import android.app.Activity;

import java.util.List;

import app.billing.DirectoryListing;
import app.billing.TransferClient;
import app.action.ui.FileListAdapter;
import app.util.dialog.SimpleDialog;

public class FileListCallback2 implements TransferClient.ListCallback {
    public final FtpFragment browser;

    public final String path;

    @Override
    public void onFailure(String error) {
        // Only an exact "DISCONNECTED", or a message containing ConnectionClosedException or
        // EPIPE, takes the reconnect branch. Visibility 8 is View.GONE and 0 is View.VISIBLE.
        if (!error.equals("DISCONNECTED") && !error.contains("ConnectionClosedException") && !error.contains("EPIPE")) {
            SimpleDialog.showMessage(this.browser.getActivity(), error);
            this.browser.progressBar.setVisibility(8);
        } else {
            FtpFragment browser = this.browser;
            String symLinkPath = this.path;
            KeyChangeCallback callback = new KeyChangeCallback(this, symLinkPath);
            int defaultMode = FtpFragment.DEFAULT_MODE;
            browser.connectTransport(callback);
        }
    }

    @Override
    public void onDirectoryListed(DirectoryListing listing) {
        this.browser.progressBar.setVisibility(8);
        this.browser.recyclerView.setVisibility(0);
        this.browser.transport.lastContainer = listing;
        this.browser.pathView.setText(listing.getCurrentDir());
        // The adapter is built once, on the first listing; later listings only replace its file
        // list.
        if (this.browser.adapter == null) {
            FtpFragment browser1 = this.browser;
            FtpFragment browser2 = this.browser;
            Activity activity = browser2.getActivity();
            List<DirectoryListing.FileEntry> files = listing.getFiles();
            browser1.adapter = new FileListAdapter(activity, files, FtpFragment.newAdapterListener(browser2));
        } else {
            this.browser.adapter.setFiles(listing.getFiles());
        }
        // The adapter is set again on every listing, so the first listing after it is created also
        // reaches the view.
        this.browser.recyclerView.setAdapter(this.browser.adapter);
    }

    public FileListCallback2(FtpFragment browser, String path) {
        super();
        this.browser = browser;
        this.path = path;
    }
}
