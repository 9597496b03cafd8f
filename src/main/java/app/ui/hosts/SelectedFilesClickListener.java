/*
 * Deletes the selected remote files through the fragment on click; with nothing selected it shows
 * a short toast asking to pick a file instead. The toast uses the application context, not the
 * fragment's.
 */
package app.ui.hosts;

import android.view.View;
import android.widget.Toast;

import com.alsarex.adminhands.App;

import java.util.List;

import com.alsarex.adminhands.R;

public final class SelectedFilesClickListener implements View.OnClickListener
{
	public final FtpFragment fragment;
	public final List selected;
	
	public SelectedFilesClickListener(final FtpFragment fragment, final List selected)
	{
		this.fragment = fragment;
		this.selected = selected;
	}
	
	@Override
	public final void onClick(final View view)
	{
		if(!selected.isEmpty())
			fragment.deleteFiles(selected);
		else
			Toast.makeText(App.app, fragment.getString(R.string.ftp_select_any_file), Toast.LENGTH_SHORT).show();
	}
}
