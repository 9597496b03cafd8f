/*
 * Tapping the owner field of one remote file opens an owner-change dialog for it.
 */
package app.ui.hosts;

import android.view.View;

import app.billing.DirectoryListing;
import app.util3.DialogHelper;

import java.util.List;

import com.alsarex.adminhands.R;
import me.syvavik.ftpbot.data.SshjFile;

public final class FileOwnerClickListener implements View.OnClickListener {
    public final FtpFragment fileBrowser;
    public final DirectoryListing.FileEntry fileEntry;
    public final List fileList;

    public FileOwnerClickListener(FtpFragment fragment, DirectoryListing.FileEntry fileEntry, List list) {
        this.fileBrowser = fragment;
        this.fileEntry = fileEntry;
        this.fileList = list;
    }

    @Override
    public final void onClick(View v) {
        // The entry is cast to SshjFile to read its uid, so any other FileEntry type would throw
        // ClassCastException here. The dialog gets the file's user, the fragment's known userNames
        // and its checkExec flag. SftpOwnerDialogListener receives the whole file list.
        DialogHelper.showOwnerDialog(
                this.fileBrowser.getActivity(),
                this.fileEntry.getType() == DirectoryListing.FileType.DIR,
                this.fileBrowser.getString(R.string.ftp_action_ops_owner),
                this.fileEntry.getUser(),
                ((SshjFile) this.fileEntry).getUid(),
                this.fileBrowser.userNames,
                this.fileBrowser.checkExec,
                true,
                this.fileBrowser.getString(R.string.ok),
                this.fileBrowser.getString(R.string.cancel),
                new SftpOwnerDialogListener(this.fileBrowser, this.fileList));
    }
}
