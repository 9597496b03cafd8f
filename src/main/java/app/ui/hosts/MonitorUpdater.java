/*
 * Lines are matched against a fixed list of key markers, and each value, taken by the runnable's
 * extractValue, goes into the view for that key. Keys are tested in order and only the first match
 * counts per line. Multi-value fields encode line breaks as a NEWLINE token that is turned back
 * into real breaks.
 */
package app.ui.hosts;

import android.util.Log;
import android.view.View;

import com.alsarex.adminhands.R;

import java.io.BufferedReader;
import java.io.StringReader;

/**
 * Applies one batch of monitor output to the fragment's text views, then starts the next monitor
 * round while the monitor is started.
 */
public final class MonitorUpdater implements Runnable
{
	public final MonitorFragment.MonitorRunnable parser;
	
	public MonitorUpdater(final MonitorFragment.MonitorRunnable parser)
	{
		this.parser = parser;
	}
	
	@Override
	public final void run()
	{
		// No output, or no inflated root view, returns early, so the next round is not started
		// either.
		if(parser.output == null)
			return;
		
		if(parser.fragment.rootView == null)
			return;
		
		// A LOAD_USAGE entry joined to the previous line by a NEWLINE token is moved onto its own
		// line; for example "A NEWLINE LOAD_USAGE x" becomes two lines, so the matching below
		// reaches it.
		final BufferedReader reader = new BufferedReader(new StringReader(parser.output.replace(" NEWLINE LOAD_USAGE", "\nLOAD_USAGE")));
		
		try
		{
			String line;
			while((line = reader.readLine()) != null)
			{
				// contains, not startsWith, is used, so a marker anywhere in the line matches;
				// when a line holds two markers, the earlier test in this chain wins.
				if(line.contains("HOSTNAME"))
					parser.fragment.hostnameText.setText(parser.extractValue(line));
				else if(line.contains("UPTIME"))
					parser.fragment.uptimeText.setText(parser.extractValue(line));
				else if(line.contains("SYS_NAME"))
					parser.fragment.osText.setText(parser.extractValue(line));
				else if(line.contains("SYS_VERSION"))
					parser.fragment.versionText.setText(parser.extractValue(line));
				else if(line.contains("CPU_USAGE"))
					parser.fragment.cpuText.setText(parser.extractValue(line));
				else if(line.contains("CPU_CORES_USAGE"))
				{
					String value = parser.extractValue(line);
					
					// NULL or N/A hides the per-core scroll view and leaves the cores text as it
					// was.
					if(value.equals("NULL") || value.equals("N/A"))
						parser.fragment.coresScrollView.setVisibility(View.GONE);
					else
					{
						// Example: "cpu0 10% NEWLINE cpu1 20%" becomes two lines.
						value = value.replace(" NEWLINE ", "\n");
						parser.fragment.cpuCoresText.setText(value);
					}
				}
				else if(line.contains("LOAD_USAGE"))
					parser.fragment.loadText.setText(parser.extractValue(line));
				else if(line.contains("MEM_FREE_SIZE"))
					parser.fragment.ramText.setText(parser.extractValue(line));
				else if(line.contains("NETWORK_RECEIVED"))
					parser.fragment.networkRxText.setText(parser.extractValue(line));
				else if(line.contains("NETWORK_TRANSMITED"))
					parser.fragment.networkTxText.setText(parser.extractValue(line));
				else if(line.contains("NETWORK_IN_SPEED"))
					parser.fragment.networkInSpeedText.setText(parser.extractValue(line));
				else if(line.contains("NETWORK_OUT_SPEED"))
					parser.fragment.networkOutSpeedText.setText(parser.extractValue(line));
				else if(line.contains("DISKS_NAME"))
				{
					// Title, break, values, then the last character is cut; a value "sda1 NEWLINE
					// sdb1 NEWLINE " becomes the title followed by the lines sda1 and sdb1. The
					// title and break ensure at least one character, so the cut cannot fail.
					String text = parser.fragment.getString(R.string.monitor_text_title_disk_filesystem) + "\n" + parser.extractValue(line).replace(" NEWLINE ", "\n");
					parser.fragment.disksNameText.setText(text.substring(0, text.length() - 1));
				}
				else if(line.contains("DISKS_TOTAL"))
				{
					String text = parser.fragment.getString(R.string.monitor_text_title_disk_total) + "\n" + parser.extractValue(line).replace(" NEWLINE ", "\n");
					parser.fragment.disksTotalText.setText(text.substring(0, text.length() - 1));
				}
				else if(line.contains("DISKS_AVAIL"))
				{
					String text = parser.fragment.getString(R.string.monitor_text_title_disk_free) + "\n" + parser.extractValue(line).replace(" NEWLINE ", "\n");
					parser.fragment.disksAvailText.setText(text.substring(0, text.length() - 1));
				}
				else if(line.contains("DISKS_USAGE"))
				{
					// No title here, only a leading break, so the first value lands on the second
					// line like in the titled columns, and the cut has at least one character to
					// remove.
					String text = "\n" + parser.extractValue(line).replace(" NEWLINE ", "\n");
					parser.fragment.disksUsageText.setText(text.substring(0, text.length() - 1));
				}
				else if(line.contains("DISKS_MOUNT"))
				{
					String text = parser.fragment.getString(R.string.monitor_text_title_disk_mount) + "\n" + parser.extractValue(line).replace(" NEWLINE ", "\n");
					parser.fragment.disksMountText.setText(text.substring(0, text.length() - 1));
				}
			}
			
			// Starting the next round only after a full parse means a thrown exception stops the
			// monitor loop; a stop pressed while this pass ran ends it too.
			if(parser.fragment.started)
				parser.fragment.startMonitor();
		}
		catch(Exception e)
		{
			// Any exception in the parse is logged under the fragment's tag and otherwise
			// swallowed.
			Log.e("MonitorFragment", e.toString());
		}
	}
}
