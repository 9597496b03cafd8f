package app.ui.hosts;

import app.billing.DirectoryListing;

/**
 * When files are loaded, tells the owner fragment of the wrapped ChangeDirCallback to change to
 * the stored path.
 */
public final class ConnectCallback implements FilesFragment.ListCallback {
    public final FilesFragment.ChangeDirCallback callback;

    public final String path;

    @Override
    public final void onFilesLoaded(DirectoryListing listing) {
        FilesFragment.ChangeDirCallback callback = this.callback;
        String path = this.path;
        FilesFragment fragment = callback.owner;
        int defaultMode = FilesFragment.DEFAULT_MODE;
        fragment.changeDirectory(path);
    }

    public ConnectCallback(FilesFragment.ChangeDirCallback callback, String path) {
        super();
        this.callback = callback;
        this.path = path;
    }
}
