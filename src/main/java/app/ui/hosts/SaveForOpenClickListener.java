package app.ui.hosts;

import android.os.Environment;
import android.view.View;

import app.billing.DirectoryListing;

/**
 * File menu "open": downloads the file into the public Downloads folder; once the download ends the
 * fragment opens it (pending action 1).
 */
public final class SaveForOpenClickListener implements View.OnClickListener {
    public final FtpFragment fragment;
    public final DirectoryListing.FileEntry entry;

    public SaveForOpenClickListener(FtpFragment fragment, DirectoryListing.FileEntry entry) {
        this.fragment = fragment;
        this.entry = entry;
    }

    @Override
    public final void onClick(View view) {
        fragment.pendingAction = 1;
        fragment.pendingPath = entry.getName();
        fragment.downloadFile(entry, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), false);
    }
}
