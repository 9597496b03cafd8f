/*
 * Click handler for a host row that opens an SSH connection to its host through the connection
 * launcher, using fixed extra arguments.
 */
package app.ui.hosts;

import android.view.View;

import app.launch.ConnectionLauncher;
import app.model2.Host;

public final class HostPrimaryClickListener implements View.OnClickListener {
    public final HostsFragment fragment;
    public final Host host;

    public HostPrimaryClickListener(HostsFragment fragment, Host host) {
        this.fragment = fragment;
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        ConnectionLauncher.openSsh(this.fragment.getActivity(), host, Boolean.TRUE, -1L);
    }
}
