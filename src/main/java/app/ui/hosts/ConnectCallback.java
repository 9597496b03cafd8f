/*
 * Once files are loaded, tells the FtpFragment that owns the given ChangeDirCallback to change
 * into the stored path. The delivered listing itself is not used.
 */
package app.ui.hosts;

import app.billing.DirectoryListing;

public final class ConnectCallback implements FtpFragment.ListCallback {
    public final FtpFragment.ChangeDirCallback callback;

    public final String path;

    @Override
    public final void onFilesLoaded(DirectoryListing listing) {
        FtpFragment.ChangeDirCallback callback = this.callback;
        String path = this.path;
        FtpFragment fragment = callback.owner;
        int defaultMode = FtpFragment.DEFAULT_MODE;
        fragment.changeDirectory(path);
    }

    public ConnectCallback(FtpFragment.ChangeDirCallback callback, String path) {
        super();
        this.callback = callback;
        this.path = path;
    }
}
