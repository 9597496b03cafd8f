/*
 * Shows a freshly loaded directory listing in the file panel. It keeps the listing on the
 * transport, puts its current directory in the path view and fills the file list.
 */
package app.ui.hosts;

import app.action.ui.FileListAdapter;
import app.billing.DirectoryListing;
import app.billing.TransferClient;

import me.syvavik.ftpbot.transports.SFTPTransport;

public final class ContainerLoadListener implements FtpFragment.ListCallback {
    public final FtpFragment fragment;

    @Override
    public final void onFilesLoaded(DirectoryListing directoryListing) {
        FtpFragment ftpFragment = this.fragment;
        // PathChangeListener prefers this stored listing's directory when it chooses where to
        // change to.
        ftpFragment.transport.lastContainer = directoryListing;
        ftpFragment.pathView.setText(directoryListing.getCurrentDir());
        // The first listing creates the adapter, with a PanelListenerHolder for row events. Later
        // listings reuse that adapter and only replace its files.
        if (ftpFragment.adapter == null) {
            ftpFragment.adapter = new FileListAdapter(ftpFragment.getActivity(), directoryListing.getFiles(), new PanelListenerHolder(ftpFragment));
        } else {
            ftpFragment.adapter.setFiles(directoryListing.getFiles());
        }
        ftpFragment.recyclerView.setAdapter(ftpFragment.adapter);
        TransferClient client = ftpFragment.transport;
        // The user list is loaded only for an SFTPTransport with execEnabled set. Other transports
        // stop after the files are shown.
        if ((client instanceof SFTPTransport) && ((SFTPTransport) client).execEnabled) {
            ((SFTPTransport)client).getUsers(new UsersLoadCallback(ftpFragment, (SFTPTransport) client));
        }
    }

    public ContainerLoadListener(FtpFragment fragment) {
        this.fragment = fragment;
    }
}
