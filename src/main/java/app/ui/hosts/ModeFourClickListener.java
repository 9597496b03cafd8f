package app.ui.hosts;

import android.view.View;

/**
 * Sort dialog entry: sorts the file list by type (sort type 4), keeping the folders-first choice.
 */
public final class ModeFourClickListener implements View.OnClickListener {
    public final FtpFragment fragment;

    public ModeFourClickListener(FtpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.adapter.sortFiles(4, fragment.adapter.foldersFirst);
    }
}
