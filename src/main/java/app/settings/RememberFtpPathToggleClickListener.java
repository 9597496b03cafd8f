/*
 * Negates the stored "rememberFtpPath" boolean preference on each click and refreshes the FTP
 * settings fragment's menu so the toggle shows the new value.
 */
package app.settings;

import android.view.View;

import app.util3.DialogHelper;

public final class RememberFtpPathToggleClickListener implements View.OnClickListener {

    public final FtpSettingsFragment fragment;

    public RememberFtpPathToggleClickListener(FtpSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        boolean rememberFtpPath = DialogHelper.getBooleanPreference(fragment.getActivity(), "rememberFtpPath");
        DialogHelper.putBooleanPreference(fragment.getActivity(), "rememberFtpPath", !rememberFtpPath);
        fragment.refreshMenu(false);
    }
}
