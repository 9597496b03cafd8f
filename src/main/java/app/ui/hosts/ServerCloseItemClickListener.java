package app.ui.hosts;

import android.view.View;

/**
 * The delete entry of a file server row's menu: asks to close that session.
 */
public final class ServerCloseItemClickListener implements View.OnClickListener {
    public final FileServersFragment.TerminalsAdapter adapter;
    public final int position;

    public ServerCloseItemClickListener(FileServersFragment.TerminalsAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        // The position was taken when the row was bound; it is checked against the current list.
        if (position < 0 || position >= adapter.items.size()) {
            return;
        }
        adapter.fragment.confirmClose(adapter.items.get(position), position);
    }
}
