package app.ui.hosts;

import android.view.View;

import app.action.ui.FileListAdapter;

/**
 * Steps the file list to the next view type.
 */
public final class ViewTypeClickListener implements View.OnClickListener {
    public final FtpFragment fragment;

    public ViewTypeClickListener(FtpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        FtpFragment fragment = this.fragment;
        FileListAdapter adapter = fragment.fileAdapter;
        if (adapter != null) {
            int ordinal = adapter.viewType.ordinal();
            FtpFragment.ViewType[] values = FtpFragment.ViewType.values();
            // cycle to the next view type, wrapping around after the last one
            if (ordinal == 1) {
                fragment.fileAdapter.viewType = values[0];
            } else {
                fragment.fileAdapter.viewType = values[ordinal + 1];
            }
            fragment.fileAdapter.notifyDataSetChanged();
        }
    }
}
