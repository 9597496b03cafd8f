package app.ui.hosts;

import android.view.View;

import app.util.dialog.SimpleDialog;

import com.alsarex.adminhands.R;

/**
 * Asks whether to reset the master password; on yes a folder is picked for the hosts export.
 */
public final class ResetPasswordClickListener implements View.OnClickListener {

    public final LoginFragment fragment;

    public ResetPasswordClickListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        SimpleDialog.showQuestion(fragment.getActivity(), R.string.login_reset_confirm, new FolderPickerDialogListener(fragment));
    }
}
