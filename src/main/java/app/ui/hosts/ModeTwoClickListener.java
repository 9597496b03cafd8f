package app.ui.hosts;

import android.view.View;

/**
 * Sort dialog entry: sorts the file list by date (sort type 2), keeping the folders-first choice.
 */
public final class ModeTwoClickListener implements View.OnClickListener {
    public final FtpFragment fragment;

    public ModeTwoClickListener(FtpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.adapter.sortFiles(2, fragment.adapter.foldersFirst);
    }
}
