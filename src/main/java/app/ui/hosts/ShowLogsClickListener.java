/*
 * Opens the logs screen with the transport buffer's current text as the text extra, started under
 * request code 1991 so the fragment's result handler receives the answer.
 */
package app.ui.hosts;

import android.content.Intent;
import android.view.View;

import com.alsarex.adminhands.ui.activities.LogsActivity;

public final class ShowLogsClickListener implements View.OnClickListener
{
	public final FtpFragment fragment;
	
	public ShowLogsClickListener(final FtpFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(final View view)
	{
		Intent intent = new Intent(fragment.getActivity(), LogsActivity.class);
		// toString takes the text at click time, so log lines added later do not reach the screen.
		intent.putExtra("text", fragment.transport.getBuffer().buffer.toString());
		
		fragment.startActivityForResult(intent, 1991);
	}
}
