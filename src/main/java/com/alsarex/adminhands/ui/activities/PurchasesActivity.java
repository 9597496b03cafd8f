/*
 * Shows the purchases screen: sets the theme from the AppTheme preference or the default AppTheme
 * style, inflates activity_def and adds a PurchasesFragment into its container.
 */
package com.alsarex.adminhands.ui.activities;

import android.os.Bundle;

import app.ui.hosts.PurchasesFragment;

import com.alsarex.adminhands.R;

import app.util3.DialogHelper;

import me.syvavik.common.ui.ProtectedFragmentActivity;

public class PurchasesActivity extends ProtectedFragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (DialogHelper.getStringPreference(this, "AppTheme") == null) {
            setTheme(R.style.AppTheme);
        } else {
            // The stored string is looked up as a style resource name in this package at runtime.
            setTheme(getResources().getIdentifier(DialogHelper.getStringPreference(this, "AppTheme"), "style", getPackageName()));
        }

        setContentView(R.layout.activity_def);
        // Added only on first start, since recreation restores it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new PurchasesFragment()).commit();
        }
    }
}
