package com.alsarex.adminhands.ui.activities;

import android.os.Bundle;

import app.ui.hosts.HostsFragment;

import com.alsarex.adminhands.R;

import app.util3.DialogHelper;

import me.syvavik.common.ui.ProtectedFragmentActivity;

public class HostsActivity extends ProtectedFragmentActivity {
    public int hintStep;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The stored style name is resolved at runtime and must be applied before setContentView.
        if (DialogHelper.getStringPreference(this, "AppTheme") == null) {
            setTheme(R.style.AppTheme);
        } else {
            setTheme(getResources().getIdentifier(DialogHelper.getStringPreference(this, "AppTheme"), "style", getPackageName()));
        }

        setContentView(R.layout.activity_def);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new HostsFragment()).commit();
        }
    }
}
