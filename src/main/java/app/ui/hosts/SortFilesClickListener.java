/*
 * Click handler that re-sorts the FTP file list with sort value 1, keeping the adapter's current
 * foldersFirst setting. The adapter must exist before any click.
 */
package app.ui.hosts;

import android.view.View;

@SuppressWarnings("ConstantConditions")
public final class SortFilesClickListener implements View.OnClickListener {
    private final FtpFragment fragment;

    SortFilesClickListener(FtpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.adapter.sortFiles(1, fragment.adapter.foldersFirst);
    }
}
