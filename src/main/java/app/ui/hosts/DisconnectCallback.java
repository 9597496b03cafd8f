/*
 * Reacts to a registry change by emptying the hosts connection list and posting a refresh to the
 * UI thread. It also asks the terminal manager to stop if idle and then updates the list's
 * visibility.
 */
package app.ui.hosts;

import android.app.Activity;

import app.billing.ListenerRegistry;

import org.talrelix.service.TerminalManager;

public final class DisconnectCallback implements ListenerRegistry.Listener {
    public final HostsFragment owner;

    public DisconnectCallback(HostsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onChanged() {
        HostsFragment.ConnectionAdapter adapter = this.owner.connectionAdapter;
        adapter.connections.clear();
        Activity activity = adapter.fragment.getActivity();
        // A detached fragment has no activity, so no refresh is posted, but the list is still
        // cleared and the later steps still run.
        if (activity != null) {
            activity.runOnUiThread(
                    new ReleaseRunnable(adapter)
            );
        }
        TerminalManager manager = adapter.fragment.terminalManager;
        if (manager != null) {
            manager.stopIfIdle();
        }
        this.owner.updateListVisibility();
    }
}
