/*
 * Final listing callback in the SFTP owner change, created by OwnerChangeCallback. On success it
 * swaps the progress bar for the list and records the listing on the transport. It then shows the
 * current path and fills the file adapter, creating the adapter only on first use. On failure it
 * restores the list and shows the error message.
 */
package app.ui.hosts;

import android.view.View;

import app.action.ui.FileListAdapter;
import app.billing.DirectoryListing;
import app.billing.TransferClient;
import app.util.dialog.SimpleDialog;

class FtpOwnerCallback implements TransferClient.ListCallback {
    private final FtpFragment fragment;

    public FtpOwnerCallback(FtpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDirectoryListed(DirectoryListing listing) {
        fragment.progressBar.setVisibility(View.GONE);
        fragment.recyclerView.setVisibility(View.VISIBLE);
        fragment.transport.lastContainer = listing;
        fragment.pathView.setText(listing.getCurrentDir());
        // The same adapter instance is kept across listings, so only its files change after the
        // first one.
        if (fragment.adapter == null) {
            fragment.adapter = new FileListAdapter(
                    fragment.getActivity(),
                    listing.getFiles(),
                    FtpFragment.newAdapterListener(fragment));
        } else {
            fragment.adapter.setFiles(listing.getFiles());
        }
        fragment.recyclerView.setAdapter(fragment.adapter);
    }

    @Override
    public void onFailure(String error) {
        fragment.progressBar.setVisibility(View.GONE);
        fragment.recyclerView.setVisibility(View.VISIBLE);
        SimpleDialog.showMessage(fragment.getActivity(), error);
    }
}
