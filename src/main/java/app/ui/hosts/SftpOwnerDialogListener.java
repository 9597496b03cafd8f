/*
 * Applies an owner change from a dialog to SFTP files. The first input character is a flag and the
 * rest is the owner name; with the flag set, subfiles are listed first and OwnerChangeCallback
 * continues with the owner, otherwise setUserOwner runs on the given files with false.
 */
package app.ui.hosts;

import android.content.DialogInterface;
import android.view.View;

import java.util.List;

import app.util.dialog.DialogListener;
import me.syvavik.ftpbot.transports.SFTPTransport;

public class SftpOwnerDialogListener implements DialogListener
{
	public final List files;
	public final FtpFragment fragment;
	
	public SftpOwnerDialogListener(FtpFragment fragment, List files)
	{
		this.fragment = fragment;
		this.files = files;
	}
	
	@Override
	public void onPositive(DialogInterface dialog, String input)
	{
		dialog.dismiss();
		// Example: "+admin" is recursive with owner admin, and "-admin" or any other first
		// character is direct; the input needs at least one character.
		char r = input.charAt(0);
		String owner = input.substring(1);
		
		// The list is hidden behind the progress bar while the request runs.
		fragment.progressBar.setVisibility(View.VISIBLE);
		fragment.recyclerView.setVisibility(View.GONE);
		
		SFTPTransport sftp = (SFTPTransport)fragment.transport;
		Boolean sub = r == '+'; // plus means "recursive"
		
		if(sub)
			sftp.listSubfiles(files, new OwnerChangeCallback(fragment, owner));
		else
			((SFTPTransport)fragment.transport).setUserOwner(files, owner, false, new FtpOwnerCallback(fragment));
	}
	
	@Override
	public void onNegative(DialogInterface dialog)
	{
		dialog.dismiss();
	}
}
