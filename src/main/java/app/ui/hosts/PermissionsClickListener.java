/*
 * Opens a permissions dialog for one remote file, prefilled with that file's current permissions
 * and offering OK and Cancel. The choice goes to a FileActionDialogListener built from the
 * fragment and the whole captured entry list, not just this one file.
 */
package app.ui.hosts;

import android.view.View;

import app.billing.DirectoryListing;
import app.util3.DialogHelper;

import java.util.List;

import com.alsarex.adminhands.R;

public final class PermissionsClickListener implements View.OnClickListener {
    public final FtpFragment fragment;
    public final DirectoryListing.FileEntry fileInfo;
    public final List entries;

    public PermissionsClickListener(FtpFragment fragment, DirectoryListing.FileEntry fileInfo, List entries) {
        this.fragment = fragment;
        this.fileInfo = fileInfo;
        this.entries = entries;
    }
    @Override
    public final void onClick(View v) {
        DialogHelper.showPermissionsDialog(fragment.getActivity(), fragment.getString(R.string.ftp_set_permissions),
                fileInfo.getPermissions(), fragment.getString(R.string.ok), fragment.getString(R.string.cancel),
                new FileActionDialogListener(fragment, entries));
    }
}
