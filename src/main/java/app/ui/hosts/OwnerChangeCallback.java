/*
 * First step of changing file owners over SFTP. When the current directory listing arrives, its
 * files are passed to SFTPTransport.setUserOwner with the new owner. FtpOwnerCallback then handles
 * the listing that follows. A failed listing restores the list view and shows the error.
 */
package app.ui.hosts;

import android.view.View;

import app.billing.DirectoryListing;
import app.billing.TransferClient;
import app.util.dialog.SimpleDialog;

import me.syvavik.ftpbot.transports.SFTPTransport;

class OwnerChangeCallback implements TransferClient.ListCallback {
    private final FtpFragment fragment;
    private final String owner;

    public OwnerChangeCallback(FtpFragment fragment, String owner) {
        this.fragment = fragment;
        this.owner = owner;
    }

    @Override
    public void onDirectoryListed(DirectoryListing listing) {
        // The cast requires the fragment's transport to be an SFTPTransport; any other transport
        // throws ClassCastException.
        SFTPTransport transport = (SFTPTransport) fragment.transport;
        transport.setUserOwner(listing.getFiles(), owner, true, new FtpOwnerCallback(fragment));
    }

    @Override
    public void onFailure(String error) {
        fragment.progressBar.setVisibility(View.GONE);
        fragment.recyclerView.setVisibility(View.VISIBLE);
        SimpleDialog.showMessage(fragment.getActivity(), error);
    }
}
