/*
 * Opens the owner dialog for changing a file's group. On click it passes the entry's directory
 * flag, its current group name and numeric group id, the fragment's group names and exec-check
 * state, and OK/Cancel labels. The choice goes to a group-owner listener for the whole held file
 * list.
 */
package app.ui.hosts;

import android.view.View;

import java.util.List;

import app.billing.DirectoryListing;
import app.util3.DialogHelper;
import com.alsarex.adminhands.R;
import me.syvavik.ftpbot.data.SshjFile;

public final class ChownClickListener implements View.OnClickListener {
    public final FtpFragment         fragment;
    public final DirectoryListing.FileEntry     file;
    public final List<DirectoryListing.FileEntry> files;

    public ChownClickListener(FtpFragment fragment,
                              DirectoryListing.FileEntry file,
                              List<DirectoryListing.FileEntry> files)
    {
        this.fragment = fragment;
        this.file     = file;
        this.files    = files;
    }

    @Override
    public final void onClick(View v) {
        // The entry is cast to SshjFile to read its gid, so an entry of any other type throws
        // ClassCastException on click.
        DialogHelper.showOwnerDialog(
                this.fragment.getActivity(),
                this.file.getType() == DirectoryListing.FileType.DIR,
                this.fragment.getString(R.string.ftp_action_ops_group),
                this.file.getGroup(),
                ((SshjFile) this.file).getGid(),
                this.fragment.groupNames,
                this.fragment.checkExec,
                false,
                this.fragment.getString(R.string.ok),
                this.fragment.getString(R.string.cancel),
                new GroupOwnerDialogListener(fragment, files)
        );
    }
}
