/*
 * Flips the stored hideMenuOnStart flag on each tap and then rebuilds the general settings menu.
 */
package app.settings;

import android.view.View;

import app.util3.DialogHelper;

public final class HideMenuToggleClickListener implements View.OnClickListener {
    public final GeneralSettingsFragment fragment;

    public HideMenuToggleClickListener(GeneralSettingsFragment generalSettingsFragment) {
        this.fragment = generalSettingsFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Whatever getBooleanPreference returns, including its reading of an unset key, is
        // inverted and written back.
        if (DialogHelper.getBooleanPreference(this.fragment.getActivity(), "hideMenuOnStart")) {
            DialogHelper.putBooleanPreference(this.fragment.getActivity(), "hideMenuOnStart", false);
        } else {
            DialogHelper.putBooleanPreference(this.fragment.getActivity(), "hideMenuOnStart", true);
        }
        // The refresh comes after the write, so the rebuilt menu sees the new value.
        this.fragment.refreshMenu(false);
    }
}
