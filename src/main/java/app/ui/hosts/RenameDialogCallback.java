/*
 * Renames one file entry to the name typed into the input dialog. OK dismisses the dialog and
 * hides the list behind the progress bar. It then asks the transport to rename the entry's current
 * name to the input, with a listing callback taking the result; Cancel only dismisses.
 */
package app.ui.hosts;

import android.app.AlertDialog;
import android.view.View;

import app.billing.DirectoryListing;
import app.util.dialog.SimpleDialog;

public class RenameDialogCallback implements SimpleDialog.InputListener
{
    public final FtpFragment fragment;
    public final DirectoryListing.FileEntry    entry;

    public RenameDialogCallback(FtpFragment fragment,
                                DirectoryListing.FileEntry    entry)
    {
        this.fragment = fragment;
        this.entry    = entry;
    }

    @Override
    public void onPositive(AlertDialog dialog, String input)
    {
        dialog.dismiss();
        FtpFragment fragment = this.fragment;
        // The old name is read from the held entry when OK is pressed.
        String name = entry.getName();
        // show progress while the list is hidden during the rename
        fragment.progressBar.setVisibility(View.VISIBLE);
        fragment.recyclerView.setVisibility(View.GONE);
        fragment.transport.rename(name, input, new FtpListingCallback(fragment));
    }

    @Override
    public void onNegative(AlertDialog dialog, String input)
    {
        dialog.dismiss();
    }
}
