/*
 * List callback that ignores the loaded listing and passes the stored key string, together with
 * the owner's FTP browser, to FtpFragment.createDirectory.
 */
package app.ui.hosts;

import app.billing.DirectoryListing;

public final class KeyChangeCallback implements FtpFragment.ListCallback {
    public final FileListCallback2 owner;
    public final String key;

    public KeyChangeCallback(FileListCallback2 owner, String key) {

        this.owner = owner;
        this.key = key;
    }

    @Override
    public final void onFilesLoaded(DirectoryListing files) {
        FileListCallback2 fileListCallback2 = this.owner;
        String key = this.key;
        FtpFragment browser = fileListCallback2.browser;
        FtpFragment.createDirectory(browser, key);
    }
}
