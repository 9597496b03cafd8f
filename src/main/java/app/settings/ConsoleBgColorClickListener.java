/*
 * Opens a colour picker set to the current console background; the picker reports the chosen
 * colour to a ConsoleBgColorCallback, which saves it and refreshes the fragment.
 */
package app.settings;

import android.graphics.Color;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.colorpicker.ColorPickerDialog;

public final class ConsoleBgColorClickListener implements View.OnClickListener {
    public final AppearanceSettingsFragment fragment;

    public ConsoleBgColorClickListener(AppearanceSettingsFragment appearanceSettingsFragment) {
        this.fragment = appearanceSettingsFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        FragmentActivity activity = this.fragment.getActivity();
        // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException otherwise, so bgColor must hold a parsable colour string.
        int parseColor = Color.parseColor(this.fragment.bgColor);
        ConsoleBgColorCallback callback = new ConsoleBgColorCallback(this.fragment);
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog();
        // Both fields are set before show, so the dialog opens on the current colour and already
        // has a listener to report to.
        colorPickerDialog.selectedColor = parseColor;
        colorPickerDialog.colorListener = callback;
        colorPickerDialog.show(activity.getSupportFragmentManager(), "color_dialog");
    }
}
