/*
 * Opens an SFTP connection to the bound host from the hosts fragment's activity on each click,
 * calling the launcher with true and -1, where the terminals list passes false and a session id.
 */
package app.ui.hosts;

import android.view.View;

import app.launch.ConnectionLauncher;
import app.model2.Host;

public final class HostConnectClickListener implements View.OnClickListener
{
	public final HostsFragment fragment;
	public final Host host;
	
	public HostConnectClickListener(final HostsFragment fragment, final Host host)
	{
		this.fragment = fragment;
		this.host = host;
	}
	
	@Override
	public final void onClick(final View view)
	{
		ConnectionLauncher.openSftp(fragment.getActivity(), host, true, -1);
	}
}
