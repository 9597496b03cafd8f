/*
 * Applies a group owner, typed into a dialog, to the selected files over SFTP. It casts the
 * fragment's transport to SFTPTransport, so it only works when that is the transport in use.
 */
package app.ui.hosts;

import android.content.DialogInterface;
import android.view.View;

import java.util.List;

import app.util.dialog.DialogListener;
import me.syvavik.ftpbot.transports.SFTPTransport;

public class GroupOwnerDialogListener implements DialogListener {

    public final List files;
    public final FtpFragment fragment;

    public GroupOwnerDialogListener(FtpFragment fragment, List files) {
        this.fragment = fragment;
        this.files = files;
    }

    @Override
    public void onPositive(DialogInterface dialog, String input) {
        dialog.dismiss();
        // The input must hold at least one character: the first is a flag and the rest is the
        // group name. For example, "+staff" passes group staff through listSubfiles to reach what
        // lies under the files. "-staff", or any other first character, sets it only on the listed
        // files.
        char prefix = input.charAt(0);
        String group = input.substring(1);
        boolean applyToSubfiles = prefix == '+';
        // The progress bar replaces the file list while the ownership change runs.
        fragment.progressBar.setVisibility(View.VISIBLE);
        fragment.recyclerView.setVisibility(View.GONE);
        SFTPTransport transport = (SFTPTransport) fragment.transport;
        if (applyToSubfiles) {
            transport.listSubfiles(files, new SftpOwnerListener(fragment, group));
        } else {
            ((SFTPTransport) fragment.transport).setGroupOwner(files, group, false, new FtpOwnerCallback(fragment));
        }
    }

    @Override
    public void onNegative(DialogInterface dialog) {
        dialog.dismiss();
    }
}
