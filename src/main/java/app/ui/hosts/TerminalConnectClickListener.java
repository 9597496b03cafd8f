/*
 * Dialog button listener that, whichever button is pressed, disconnects a terminal bridge by
 * passing true, the file-servers fragment and the stored index to dispatchDisconnect.
 */
package app.ui.hosts;

import android.content.DialogInterface;
import android.util.Log;

import org.talrelix.service.TerminalBridge;

public final class TerminalConnectClickListener implements DialogInterface.OnClickListener
{
	public final FileServersFragment fragment;
	public final TerminalBridge bridge;
	public final int index;
	
	public TerminalConnectClickListener(final FileServersFragment fragment, final TerminalBridge bridge, final int index)
	{
		this.fragment = fragment;
		this.bridge = bridge;
		this.index = index;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		try
		{
			bridge.dispatchDisconnect(true, fragment, index);
		}
		catch(Exception e)
		{
			// A failure is only logged; the dismissal comes after the catch, so the dialog closes
			// either way.
			Log.e("FileServersFragment", e.toString());
		}
		
		dialog.dismiss();
	}
}
