/*
 * Forwards a long press to the adapter's listener with the row's directory entry, and returns true
 * to report the press as consumed so that no ordinary click handling follows.
 */
package app.action.ui;

import android.view.View;

import app.billing.DirectoryListing;

public class FileLongClickListener implements View.OnLongClickListener {
    public final FileListAdapter fragment;
    public final DirectoryListing.FileEntry file;

    public FileLongClickListener(FileListAdapter fragment, DirectoryListing.FileEntry file) {
        this.fragment = fragment;
        this.file = file;
    }

    @Override
    public boolean onLongClick(View view) {
        fragment.listener.onLongClick(file);
        return true;
    }
}
