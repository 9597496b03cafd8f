/*
 * Receives the colour chosen for the console text, stores it as an int under the consoleFg
 * preference and then refreshes the appearance settings menu.
 */
package app.settings;

import app.colorpicker.ColorPickerDialog;
import app.util3.DialogHelper;

public final class ConsoleFgColorCallback implements ColorPickerDialog.ColorSelectedListener {
    public final AppearanceSettingsFragment fragment;

    public ConsoleFgColorCallback(AppearanceSettingsFragment appearanceSettingsFragment) {
        this.fragment = appearanceSettingsFragment;
    }

    @Override // app.colorpicker.ColorPickerDialog.ColorSelectedListener
    public final void onColorSelected(int color) {
        DialogHelper.putIntPreference(this.fragment.getActivity(), "consoleFg", color);
        // The refresh runs only after the preference is written, so the rebuilt menu is built
        // after the new colour is stored.
        this.fragment.refreshMenu(false);
    }
}
