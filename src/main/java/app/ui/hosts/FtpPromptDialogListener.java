package app.ui.hosts;

import android.app.AlertDialog;
import android.view.View;

import app.util.dialog.SimpleDialog;

/**
 * Input dialog for a new directory name; cancelling hides the progress bar that was shown while
 * the dialog was open.
 */
public class FtpPromptDialogListener implements SimpleDialog.InputListener
{
	public final FtpFragment fragment;
	
	public FtpPromptDialogListener(FtpFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void onPositive(AlertDialog dialog, String input)
	{
		dialog.dismiss();
		FtpFragment.createDirectory(fragment, input);
	}
	
	@Override
	public void onNegative(AlertDialog dialog, String input)
	{
		dialog.dismiss();
		fragment.progressBar.setVisibility(View.GONE);
	}
}
