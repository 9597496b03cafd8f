/*
 * Toggles "skipLoginScreen" asymmetrically. Turning it off happens immediately, while turning it
 * on first requires the user to enter the password in a dialog.
 */
package app.settings;

import android.view.View;

import com.alsarex.adminhands.R;

import app.common.HostsRepository;
import app.util.dialog.SimpleDialog;
import app.util3.DialogHelper;

public final class SkipLoginScreenToggleClickListener implements View.OnClickListener {

    public final SecuritySettingsFragment fragment;

    public SkipLoginScreenToggleClickListener(SecuritySettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        boolean skipLoginScreen = DialogHelper.getBooleanPreference(fragment.getActivity(), "skipLoginScreen");
        if (skipLoginScreen) {
            DialogHelper.putBooleanPreference(fragment.getActivity(), "skipLoginScreen", false);
            fragment.refreshMenu(false);
        } else {
            // The stored password is fetched here and passed, along with the fragment, to
            // CheckPasswordDialogListener, which handles the dialog's result; this branch does not
            // write the preference.
            String password = HostsRepository.INSTANCE.getPassword(fragment.getActivity());
            SimpleDialog.showPasswordInput(fragment.getActivity(),
                    R.string.login_password, new CheckPasswordDialogListener(fragment, password));
        }
    }
}
