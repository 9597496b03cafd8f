/*
 * Two-step SFTP callback for the FTP fragment. Once a listing arrives, its files are passed to the
 * SFTP transport together with the stored owner, and the transport's next listing goes to
 * HostFilesLoadListener, which redraws the list. A failed listing brings the list back and shows
 * the message. The fragment's transport must be an SFTPTransport, or the cast fails.
 */
package app.ui.hosts;

import android.view.View;

import app.billing.DirectoryListing;
import app.billing.TransferClient;
import app.util.dialog.SimpleDialog;

import me.syvavik.ftpbot.transports.SFTPTransport;

public class SftpOwnerListener implements TransferClient.ListCallback {
    public final FtpFragment host;
    public final String owner;

    public SftpOwnerListener(FtpFragment host, String owner) {
        this.host = host;
        this.owner = owner;
    }

    @Override
    public void onDirectoryListed(DirectoryListing directoryListing) {
        ((SFTPTransport) host.transport).setGroupOwner(directoryListing.getFiles(), owner, true, new HostFilesLoadListener(host));
    }

    @Override
    public void onFailure(String message) {
        host.progressBar.setVisibility(View.GONE);
        host.recyclerView.setVisibility(View.VISIBLE);
        SimpleDialog.showMessage(host.getActivity(), message);
    }
}
