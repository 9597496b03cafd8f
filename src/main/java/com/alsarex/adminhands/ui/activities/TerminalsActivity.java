/*
 * Shows the terminals screen by applying the stored or default theme and adding a
 * TerminalsFragment to the container on first start; pressing back closes the activity at once.
 */
package com.alsarex.adminhands.ui.activities;

import android.os.Bundle;

import app.ui.hosts.TerminalsFragment;

import com.alsarex.adminhands.R;

import app.util3.DialogHelper;

import me.syvavik.common.ui.ProtectedFragmentActivity;

public class TerminalsActivity extends ProtectedFragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (DialogHelper.getStringPreference(this, "AppTheme") == null) {
            setTheme(R.style.AppTheme);
        } else {
            setTheme(getResources().getIdentifier(DialogHelper.getStringPreference(this, "AppTheme"), "style", getPackageName()));
        }

        setContentView(R.layout.activity_def);
        if (savedInstanceState == null) {
            // Skipped after recreation, which restores the fragment.
            getSupportFragmentManager().beginTransaction().add(R.id.container, new TerminalsFragment()).commit();
        }
    }

    /**
     * Calls finish instead of the default back handling, so any fragment back stack entries are
     * not popped first and the whole screen closes.
     */
    @Override
    public void onBackPressed(){
        finish();
    }
}
