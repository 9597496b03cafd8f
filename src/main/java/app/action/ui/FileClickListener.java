/*
 * Forwards a row click to the adapter's listener, passing the directory entry bound to that row.
 */
package app.action.ui;

import android.view.View;

import app.billing.DirectoryListing;

public class FileClickListener implements View.OnClickListener {
    public final FileListAdapter fragment;
    public final DirectoryListing.FileEntry file;

    public FileClickListener(FileListAdapter fragment, DirectoryListing.FileEntry file) {
        this.fragment = fragment;
        this.file = file;
    }

    @Override
    public void onClick(View view) {
        fragment.listener.onClick(file);
    }
}
