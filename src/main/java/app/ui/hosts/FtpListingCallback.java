/*
 * Receives the result of a directory listing for the FTP screen. On success it hides the progress
 * bar, stores the listing on the transport, shows the current path and feeds the files to the list
 * adapter. On failure it shows the list again and displays the error text in a message dialog.
 */
package app.ui.hosts;

import android.view.View;

import app.action.ui.FileListAdapter;
import app.billing.DirectoryListing;
import app.billing.TransferClient;
import app.util.dialog.SimpleDialog;

public class FtpListingCallback implements TransferClient.ListCallback {

    public final FtpFragment fragment;

    public FtpListingCallback(FtpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDirectoryListed(DirectoryListing container) {
        fragment.progressBar.setVisibility(View.GONE);
        fragment.recyclerView.setVisibility(View.VISIBLE);
        fragment.transport.lastContainer = container;
        fragment.pathView.setText(container.getCurrentDir());
        // The adapter is created on the first listing only; later listings just swap its file
        // list, so it keeps the listener from FtpFragment.newAdapterListener.
        if (fragment.adapter == null) {
            fragment.adapter = new FileListAdapter(fragment.getActivity(), container.getFiles(),
                    FtpFragment.newAdapterListener(fragment));
        } else {
            fragment.adapter.setFiles(container.getFiles());
        }

        fragment.recyclerView.setAdapter(fragment.adapter);
    }

    @Override
    public void onFailure(String msg) {
        fragment.progressBar.setVisibility(View.GONE);
        fragment.recyclerView.setVisibility(View.VISIBLE);
        SimpleDialog.showMessage(fragment.getActivity(), msg);
    }

}
