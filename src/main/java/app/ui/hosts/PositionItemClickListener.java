/*
 * Menu item click handler that reports the connection at a captured position to the hosts
 * fragment, passing both the connection and its index.
 */
package app.ui.hosts;

import android.view.View;

public final class PositionItemClickListener implements View.OnClickListener {
    public final HostsFragment.ConnectionAdapter holder;
    public final int position;

    public PositionItemClickListener(HostsFragment.ConnectionAdapter holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        // The list may have changed since the menu was opened
        if (position < holder.fragment.connectionAdapter.connections.size()) {
            // A position at or past the current size does nothing; for example, position 3 is
            // ignored when three connections remain.
            HostsFragment fragment = holder.fragment;
            fragment.onConnectionClicked(fragment.connectionAdapter.connections.get(position), position);
        }
    }
}
