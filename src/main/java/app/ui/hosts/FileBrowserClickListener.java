/*
 * Tapping this view re-sorts the file browser's list with sort mode 3.
 */
package app.ui.hosts;

import android.view.View;

import app.action.ui.FileListAdapter;

public final class FileBrowserClickListener implements View.OnClickListener {
    public final FtpFragment fileBrowser;

    public FileBrowserClickListener(FtpFragment fileBrowser) {
        this.fileBrowser = fileBrowser;
    }

    @Override
    public final void onClick(View view) {
        FileListAdapter filesAdapter = this.fileBrowser.adapter;
        // The adapter's own foldersFirst flag is passed back, so only the sort mode changes and
        // the folder grouping stays as the user set it.
        filesAdapter.sortFiles(3, filesAdapter.foldersFirst);
    }
}
