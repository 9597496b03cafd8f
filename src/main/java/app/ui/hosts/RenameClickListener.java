/*
 * Opens a rename input dialog for one remote file entry, prefilled with its current name, and
 * hands the answer to RenameDialogCallback together with the fragment and the same entry.
 */
package app.ui.hosts;

import android.view.View;

import app.billing.DirectoryListing;
import app.util.dialog.SimpleDialog;
import com.alsarex.adminhands.R;

public final class RenameClickListener implements View.OnClickListener
{
	public final FtpFragment fragment;
	public final DirectoryListing.FileEntry file;
	
	public RenameClickListener(final FtpFragment fragment, final DirectoryListing.FileEntry file)
	{
		this.fragment = fragment;
		this.file = file;
	}
	
	@Override
	public final void onClick(final View view)
	{
		SimpleDialog.showInput(fragment.getActivity(), R.string.ftp_rename, file.getName(), new RenameDialogCallback(fragment, file));
	}
}
