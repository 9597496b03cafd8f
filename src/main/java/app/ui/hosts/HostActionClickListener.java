/*
 * Reopens an existing session from a row of the terminals list. The item's kind picks the
 * launcher: a terminal entry with a bridge reopens ssh or telnet by the bridge's protocol string
 * and id, and a file-transfer entry with connection info reopens FTP or SFTP by its protocol and
 * unique id. Each launch passes Boolean.FALSE and needs a target host.
 */
package app.ui.hosts;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.hostinfo.ConnectionInfo;
import app.hostinfo.FtpInfo;
import app.hostinfo.TerminalConnectionInfo;
import app.launch.ConnectionLauncher;
import app.model2.Host;
import me.syvavik.common.helpers.TabProtocol;
import org.talrelix.service.TerminalBridge;

public final class HostActionClickListener implements View.OnClickListener
{
	public final TerminalsFragment.TerminalAdapter adapter;
	public final ConnectionInfo item;
	
	public HostActionClickListener(final TerminalsFragment.TerminalAdapter adapter, final ConnectionInfo item)
	{
		this.adapter = adapter;
		this.item = item;
	}
	
	@Override
	public final void onClick(final View view)
	{
		if(item instanceof TerminalConnectionInfo)
		{
			// An entry without a bridge does nothing.
			if(((TerminalConnectionInfo) item).bridge != null)
			{
				Host host = item.target;
				
				if(host != null)
				{
					Fragment fragment = adapter.fragment;
					TerminalBridge bridge = ((TerminalConnectionInfo) item).bridge;
					
					// The constant is on the left of equals, so a null protocol fails the match
					// instead of throwing; protocols other than ssh and telnet are ignored.
					if("ssh".equals(bridge.host.protocol))
						ConnectionLauncher.openSsh(fragment.getActivity(), host, Boolean.FALSE, bridge.id);
					else if("telnet".equals(bridge.host.protocol))
						ConnectionLauncher.openTelnet(fragment.getActivity(), host, Boolean.FALSE, bridge.id);
				}
			}
		}
		else if(item instanceof FtpInfo && ((FtpInfo) item).info != null)
		{
			Host host = item.target;
			
			if(host != null)
			{
				Fragment fragment = adapter.fragment;
				FtpInfo ftpInfo = (FtpInfo) item;
				TabProtocol protocol = ftpInfo.info.protocol;
				
				// Protocols other than FTP and SFTP fall through with no launch.
				if(protocol == TabProtocol.FTP)
					ConnectionLauncher.openFtp(fragment.getActivity(), host, Boolean.FALSE, ftpInfo.info.getUniqueId());
				else if(protocol == TabProtocol.SFTP)
					ConnectionLauncher.openSftp(fragment.getActivity(), host, Boolean.FALSE, ftpInfo.info.getUniqueId());
			}
		}
	}
}
