/*
 * When run, this refreshes every row of the hosts connection adapter by calling
 * notifyDataSetChanged.
 */
package app.ui.hosts;

public final class ReleaseRunnable implements Runnable {
    public final HostsFragment.ConnectionAdapter holder;

    public ReleaseRunnable(HostsFragment.ConnectionAdapter connectionAdapter) {
        this.holder = connectionAdapter;
    }

    @Override
    public final void run() {
        this.holder.notifyDataSetChanged();
    }
}
