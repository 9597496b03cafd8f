/*
 * When clicked, stores this entry's methodIndex under "writeMethodIndex" and refreshes the FTP
 * settings menu; the selection dialog creates one instance per write method.
 */
package app.settings;

import android.view.View;

import app.util3.DialogHelper;

public final class WriteMethodClickListener implements View.OnClickListener {

    public final FtpSettingsFragment fragment;
    public final int methodIndex;

    public WriteMethodClickListener(FtpSettingsFragment fragment, int methodIndex) {
        this.fragment = fragment;
        this.methodIndex = methodIndex;
    }

    @Override
    public final void onClick(View view) {
        DialogHelper.putIntPreference(fragment.getActivity(), "writeMethodIndex", methodIndex);
        fragment.refreshMenu(false);
    }
}
