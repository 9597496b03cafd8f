/*
 * Receives a directory listing for the FTP fragment. On success it hides the progress bar, stores
 * the listing on the transport, shows the current path and fills the file list. On failure it
 * brings the list back and shows the message.
 */
package app.ui.hosts;

import android.view.View;

import app.billing.DirectoryListing;
import app.billing.TransferClient;
import app.action.ui.FileListAdapter;
import app.util.dialog.SimpleDialog;

public class HostFilesLoadListener implements TransferClient.ListCallback {
    public final FtpFragment host;

    public HostFilesLoadListener(FtpFragment host) {
        this.host = host;
    }

    @Override
    public void onDirectoryListed(DirectoryListing directoryListing) {
        host.progressBar.setVisibility(View.GONE);
        host.recyclerView.setVisibility(View.VISIBLE);
        host.transport.lastContainer = directoryListing;
        host.pathView.setText(directoryListing.getCurrentDir());

        // The adapter is created once, with the fragment's adapter listener. Later listings only
        // replace its files, and it is then reattached to the recycler view either way.
        if (host.adapter == null) {
            host.adapter = new FileListAdapter(host.getActivity(),
                    directoryListing.getFiles(),
                    FtpFragment.newAdapterListener(host));
        } else {
            host.adapter.setFiles(directoryListing.getFiles());
        }

        host.recyclerView.setAdapter(host.adapter);
    }

    @Override
    public void onFailure(String message) {
        host.progressBar.setVisibility(View.GONE);
        host.recyclerView.setVisibility(View.VISIBLE);
        SimpleDialog.showMessage(host.getActivity(), message);
    }
}
