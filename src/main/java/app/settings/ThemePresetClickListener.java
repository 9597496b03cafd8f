/*
 * Applies one console colour preset: the preset number selects a background and foreground pair,
 * both are saved as int preferences, and the appearance menu is refreshed.
 */
package app.settings;

import android.view.View;

import app.util3.DialogHelper;

public final class ThemePresetClickListener implements View.OnClickListener {
    public final AppearanceSettingsFragment fragment;
    public final int preset;

    public ThemePresetClickListener(AppearanceSettingsFragment appearanceSettingsFragment, int i) {
        this.fragment = appearanceSettingsFragment;
        this.preset = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // i is the console background colour, i2 the foreground colour
        int i;
        int i2;
        // Presets 0, 1, 2, 4, 5 and 6 have their own pairs. Any other number falls to the
        // innermost else branch. For example, preset 3 fails the checks for 0, 1, 2, 4, 5 and 6
        // and gets the same pair as an unknown number such as 9.
        int i3 = this.preset;
        if (i3 == 0) {
            i = -16777216;
            i2 = -3355444;
        } else if (i3 != 1) {
            if (i3 == 2) {
                i = -789517;
                i2 = -14408668;
            } else if (i3 != 4) {
                if (i3 != 5) {
                    if (i3 != 6) {
                        i = -133405;
                        i2 = -16304574;
                    } else {
                        i = -18092;
                        i2 = -11126511;
                    }
                } else {
                    i = -14803426;
                    i2 = -10420384;
                }
            } else {
                i = -16766154;
                i2 = -8153962;
            }
        } else {
            i = -1;
            i2 = -16777216;
        }
        // These are the same consoleBg and consoleFg keys the colour picker callbacks write, so a
        // preset overwrites any single colour picked earlier.
        DialogHelper.putIntPreference(this.fragment.getActivity(), "consoleBg", i);
        DialogHelper.putIntPreference(this.fragment.getActivity(), "consoleFg", i2);
        // Both colours are written before the refresh runs, so the refresh sees the complete pair.
        this.fragment.refreshMenu(false);
    }
}
