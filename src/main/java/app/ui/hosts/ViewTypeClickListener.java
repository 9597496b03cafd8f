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
        FileListAdapter adapter = fragment.adapter;
        if (adapter != null) {
            // cycle to the next view type (1 full, 2 permissions and size), wrapping around after
            // the last one
            if (adapter.viewMode == 2) {
                fragment.adapter.viewMode = 1;
            } else {
                fragment.adapter.viewMode = adapter.viewMode + 1;
            }
            fragment.adapter.notifyDataSetChanged();
        }
    }
}
