/*
 * Shows the settings screen. It applies the style named by the stored "AppTheme" preference, or
 * R.style.AppTheme when none is stored, then inflates activity_def and places a SettingsFragment
 * in its container.
 */
package com.alsarex.adminhands.ui.activities;

import android.os.Bundle;

import com.alsarex.adminhands.R;
import com.alsarex.adminhands.ui.fragments.SettingsFragment;

import lib.common.util.AppPrefs;

import me.syvavik.common.ui.ProtectedFragmentActivity;

public class SettingsActivity extends ProtectedFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppPrefs.getString(this, "AppTheme") == null) {
            this.setTheme(R.style.AppTheme);
        } else {
            this.setTheme(getResources().getIdentifier(AppPrefs.getString(this, "AppTheme"),
                    "style", getPackageName()));
        }
        setContentView(R.layout.activity_def);
        // This runs only on a fresh start, because after recreation the fragment manager restores
        // the fragment it already holds.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new SettingsFragment()).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
