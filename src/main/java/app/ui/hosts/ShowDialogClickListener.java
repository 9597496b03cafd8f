/*
 * Launches a telnet connection to the host bound at construction through
 * ConnectionLauncher.openTelnet, using the hosts fragment's activity and passing Boolean.TRUE and
 * -1L as its remaining arguments.
 */
package app.ui.hosts;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.model2.Host;
import app.launch.ConnectionLauncher;

public final class ShowDialogClickListener implements View.OnClickListener {
    public final HostsFragment fragment;
    public final Host item;

    public ShowDialogClickListener(HostsFragment fragment, Host item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        Fragment fragment = this.fragment;
        Host item = this.item;
        ConnectionLauncher.openTelnet(fragment.getActivity(), item, Boolean.TRUE, -1L);
    }
}
