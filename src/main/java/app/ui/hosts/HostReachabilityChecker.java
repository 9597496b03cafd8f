/*
 * Background check of whether a host answers, posted on the event bus as a Selection of the host
 * and a boolean. Hosts flagged for telnet status get a TCP connect to their telnet port; the rest
 * get an InetAddress reachability probe with a 10-second timeout.
 */
package app.ui.hosts;


import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import app.bus.BusProvider;
import app.model.Selection;
import app.model2.Host;

public final class HostReachabilityChecker implements Runnable
{
	public final Host host;
	
	public HostReachabilityChecker(final Host host)
	{
		this.host = host;
	}
	
	@Override
	public final void run()
	{
		Selection selection;
		
		try
		{
			if(host.statusUpdateTelnet)
			{
				Socket socket = new Socket(host.address, Integer.valueOf(host.telnetPort).intValue());
				
				try
				{
					// Reaching this line means the connect succeeded, and getInputStream either
					// returns a stream or throws, so this records true.
					selection = new Selection(host, socket.getInputStream() != null);
				}
				finally
				{
					try
					{
						socket.close();
					}
					catch(IOException ignored)
					{
					}
				}
			}
			else
			{
				InetAddress address = InetAddress.getByName(host.address);
				
				selection = new Selection(host, address.isReachable(10000));
			}
		}
		catch(IOException e)
		{
			// A failed lookup, refused connect or probe error posts false.
			selection = new Selection(host, false);
		}
		
		BusProvider.getInstance().post(selection);
	}
}
