/*
 * When clicked, opens a password input dialog with the change-master-password prompt and hands the
 * result to a ChangePasswordDialogListener bound to the same security settings fragment.
 */
package app.settings;

import android.view.View;

import com.alsarex.adminhands.R;

import app.util.dialog.SimpleDialog;

public final class ChangeMasterPasswordClickListener implements View.OnClickListener {

    public final SecuritySettingsFragment fragment;

    public ChangeMasterPasswordClickListener(SecuritySettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        SimpleDialog.showPasswordInput(fragment.getActivity(),
                R.string.settings_change_mp_prompt, new ChangePasswordDialogListener(fragment));
    }
}
