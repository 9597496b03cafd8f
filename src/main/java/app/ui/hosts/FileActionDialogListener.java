/*
 * Receives the answer of a dialog about a list of remote files: confirm closes it and passes the
 * typed text unchanged to FtpFragment.changePermissions together with the fragment and files,
 * while cancel only closes it.
 */
package app.ui.hosts;

import android.content.DialogInterface;

import java.util.List;

import app.util.dialog.DialogListener;

public class FileActionDialogListener implements DialogListener
{
	public final FtpFragment fragment;
	public final List files;
	
	public FileActionDialogListener(FtpFragment fragment, List files)
	{
		this.fragment = fragment;
		this.files = files;
	}
	
	@Override
	public void onPositive(DialogInterface dialog, String input)
	{
		dialog.dismiss();
		FtpFragment.changePermissions(fragment, files, input);
	}
	
	@Override
	public void onNegative(DialogInterface dialog)
	{
		dialog.dismiss();
	}
}
