/*
 * Handles the input dialog for a permission change. OK dismisses the dialog and passes the typed
 * text and the held file list to FtpFragment.changePermissions; Cancel only dismisses.
 */
package app.ui.hosts;

import android.content.DialogInterface;

import java.util.List;

import app.billing.DirectoryListing;
import app.util.dialog.DialogListener;

public class NewFileInputCallback implements DialogListener
{
    public final FtpFragment fragment;
    public final List<DirectoryListing.FileEntry> files;

    public NewFileInputCallback(FtpFragment fragment, List<DirectoryListing.FileEntry> files)
    {
        this.fragment = fragment;
        this.files    = files;
    }

    @Override
    public void onPositive(DialogInterface dialog, String input)
    {
        // The dialog is dismissed before the change starts, so it closes whatever the outcome.
        dialog.dismiss();
        FtpFragment.changePermissions(this.fragment, this.files, input);
    }

    @Override
    public void onNegative(DialogInterface dialog)
    {
        dialog.dismiss();
    }
}
