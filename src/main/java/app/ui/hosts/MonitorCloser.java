/*
 * Closes the monitor fragment's session off the UI thread, then clears the field so later checks
 * see no session.
 */
package app.ui.hosts;

public final class MonitorCloser implements Runnable
{
	public final MonitorFragment monitor;
	
	public MonitorCloser(final MonitorFragment monitor)
	{
		this.monitor = monitor;
	}
	
	@Override
	public final void run()
	{
		monitor.session.close();
		monitor.session = null;
	}
}
