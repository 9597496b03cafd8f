/*
 * After a listing loads, changes the fragment's directory. It prefers the transport's
 * lastContainer directory when that exists and is non-empty, and falls back to the new listing's.
 * For example, with lastContainer at "/home" and a listing at "/", it changes to "/home".
 */
package app.ui.hosts;

import android.text.TextUtils;

import app.billing.DirectoryListing;
import app.billing.TransferClient;

public final class PathChangeListener implements FtpFragment.ListCallback {
    public final FtpFragment fragment;

    @Override
    public final void onFilesLoaded(DirectoryListing directoryListing) {
        FtpFragment ftpFragment = this.fragment;
        TransferClient client = ftpFragment.transport;
        String path = (client == null || client.lastContainer == null || TextUtils.isEmpty(client.lastContainer.getCurrentDir())) ? directoryListing.getCurrentDir() : ftpFragment.transport.lastContainer.getCurrentDir();
        ftpFragment.changeDirectory(path);
    }

    public PathChangeListener(FtpFragment fragment) {
        this.fragment = fragment;
    }
}
