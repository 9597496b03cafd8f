/*
 * Start and stop button for the monitor: while running it relabels the button, closes the session
 * on a new thread and interrupts the worker; while stopped it relabels the button and starts
 * monitoring.
 */
package app.ui.hosts;

import android.view.View;

import com.alsarex.adminhands.R;

public final class MonitorToggleClickListener implements View.OnClickListener
{
	public final MonitorFragment monitor;
	
	public MonitorToggleClickListener(final MonitorFragment monitor)
	{
		this.monitor = monitor;
	}
	
	@Override
	public final void onClick(final View view)
	{
		// paused acts as a gate: the click does anything only while it is true, it is cleared
		// during the work and set back to true afterwards.
		if(monitor.paused)
		{
			monitor.paused = false;
			
			if(monitor.started)
			{
				monitor.toggleButton.setText(R.string.monitor_button_start);
				monitor.started = false;
				
				if(monitor.session != null)
				{
					new Thread(new MonitorCloser(monitor)).start();
					
					if(monitor.worker != null)
						monitor.worker.interrupt();
				}
			}
			else
			{
				monitor.toggleButton.setText(R.string.monitor_button_stop);
				monitor.started = true;
				monitor.startMonitor();
			}
			
			monitor.paused = true;
		}
	}
}
