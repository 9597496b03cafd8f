/*
 * Click handler holding a fixed list of file entries. On click it hands that list to the
 * fragment's download-directory picker, so the files are chosen when the listener is built, not
 * when it is clicked.
 */
package app.ui.hosts;

import android.view.View;

import java.util.List;

import app.billing.DirectoryListing;

public final class BatchClickListener implements View.OnClickListener {
    public final FtpFragment                  fragment;
    public final List<DirectoryListing.FileEntry> files;

    public BatchClickListener(FtpFragment fragment,
                              List<DirectoryListing.FileEntry> files)
    {
        this.fragment = fragment;
        this.files    = files;
    }

    @Override
    public final void onClick(View v) {
        this.fragment.pickDownloadDirectory(this.files);
    }
}
