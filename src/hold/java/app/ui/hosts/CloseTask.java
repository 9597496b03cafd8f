/*
 * Closes the fragment's session and then sets the field to null, so session must be non-null each
 * time run() is called.
 */
package app.ui.hosts;

public final class CloseTask implements Runnable {
    public final MonitorFragment fragment;

    @Override
    public final void run() {
        MonitorFragment monitorFragment = this.fragment;
        monitorFragment.session.close();
        monitorFragment.session = null;
    }

    public CloseTask(MonitorFragment fragment) {
        this.fragment = fragment;
    }
}
