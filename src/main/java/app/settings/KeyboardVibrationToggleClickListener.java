/*
 * Toggles the keyboardVibration preference and refreshes the network settings menu.
 */
package app.settings;

import android.view.View;

import app.util3.DialogHelper;

public final class KeyboardVibrationToggleClickListener implements View.OnClickListener {
    public final NetworkSettingsFragment fragment;

    public KeyboardVibrationToggleClickListener(NetworkSettingsFragment networkSettingsFragment) {
        this.fragment = networkSettingsFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // An unset key reads as true, so the first tap stores false; each later tap inverts
        // whatever is stored.
        DialogHelper.putBooleanPreference(this.fragment.getActivity(), "keyboardVibration", !DialogHelper.getBooleanPreferenceOrDefault(this.fragment.getActivity(), "keyboardVibration", true));
        this.fragment.refreshMenu(false);
    }
}
