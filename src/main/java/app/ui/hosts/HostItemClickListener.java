/*
 * Asks the terminals fragment to confirm disconnecting the list entry at the stored position.
 */
package app.ui.hosts;

import android.view.View;

public final class HostItemClickListener implements View.OnClickListener
{
	public final TerminalsFragment.TerminalAdapter adapter;
	public final int position;
	
	public HostItemClickListener(final TerminalsFragment.TerminalAdapter adapter, final int position)
	{
		this.adapter = adapter;
		this.position = position;
	}
	
	@Override
	public final void onClick(final View view)
	{
		// The position is fixed when the listener is made; if the list has since been cleared or
		// shrunk, the click is ignored instead of throwing.
		if(adapter.items == null || position < 0 || position >= adapter.items.size())
			return;
		
		adapter.fragment.confirmDisconnect(adapter.items.get(position), position);
	}
}
