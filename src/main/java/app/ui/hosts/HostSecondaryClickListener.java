/*
 * Click handler for a host row that opens an FTP connection to its host through the connection
 * launcher, using fixed extra arguments.
 */
package app.ui.hosts;

import android.view.View;

import app.launch.ConnectionLauncher;
import app.model2.Host;

public final class HostSecondaryClickListener implements View.OnClickListener {
    public final HostsFragment fragment;
    public final Host host;

    public HostSecondaryClickListener(HostsFragment fragment, Host host) {
        this.fragment = fragment;
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        ConnectionLauncher.openFtp(this.fragment.getActivity(), host, Boolean.TRUE, -1L);
    }
}
