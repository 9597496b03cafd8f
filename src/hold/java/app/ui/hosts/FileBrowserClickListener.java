package app.ui.hosts;

import android.view.View;

import app.ui.adapters.FilesAdapter;

/**
 * Header click that re-sorts the file list with sort mode 3, keeping the adapter's current
 * folders-first choice.
 */
public final class FileBrowserClickListener implements View.OnClickListener {
    public final FilesFragment fileBrowser;

    public FileBrowserClickListener(FilesFragment fileBrowser) {
        this.fileBrowser = fileBrowser;
    }

    @Override
    public final void onClick(View view) {
        FilesAdapter filesAdapter = this.fileBrowser.adapter;
        filesAdapter.sortFiles(3, filesAdapter.foldersFirst);
    }
}
