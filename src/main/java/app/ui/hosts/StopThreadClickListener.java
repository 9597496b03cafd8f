package app.ui.hosts;

import android.view.View;

/**
 * Header back in the monitor: closes the session on a separate thread, interrupts the worker and
 * closes the screen.
 */
public final class StopThreadClickListener implements View.OnClickListener
{
	public final MonitorFragment monitor;
	
	public StopThreadClickListener(final MonitorFragment monitor)
	{
		this.monitor = monitor;
	}
	
	@Override
	public final void onClick(final View view)
	{
		if(monitor.session != null)
			new Thread(new MonitorCloser(monitor)).start();
		
		if(monitor.worker != null)
			monitor.worker.interrupt();
		
		if(monitor.getActivity() != null)
			monitor.getActivity().finish();
	}
}
