/*
 * Opens a text prompt for a new folder name on the FTP screen, starting empty. The entered text
 * goes to an FtpPromptDialogListener bound to the same fragment.
 */
package app.ui.hosts;

import android.view.View;

import app.util.dialog.SimpleDialog;

import com.alsarex.adminhands.R;

public final class CreateFolderClickListener implements View.OnClickListener {

    public final FtpFragment fragment;

    public CreateFolderClickListener(FtpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        SimpleDialog.showInput(fragment.getActivity(), R.string.ftp_action_create_folder_text,
                "", new FtpPromptDialogListener(this.fragment));
    }
}
