/*
 * Click handler that passes the item list captured at construction to FtpFragment.deleteFiles.
 */
package app.ui.hosts;

import android.view.View;

import java.util.List;

public final class ListClickListener implements View.OnClickListener {
    private final FtpFragment fragment;
    private final List items;

    @Override
    public final void onClick(View view) {
        fragment.deleteFiles(items);
    }

    public ListClickListener(FtpFragment fragment, List items) {
        this.fragment = fragment;
        this.items = items;
    }
}
