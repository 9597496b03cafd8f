package com.alsarex.adminhands.ui.activities;

import android.os.Bundle;

import app.callback.Finishable;
import app.ui.hosts.HostEditFragment;

import com.alsarex.adminhands.R;

import app.util3.DialogHelper;

import me.syvavik.common.ui.ProtectedFragmentActivity;

public class HostEditActivity extends ProtectedFragmentActivity {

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
            getSupportFragmentManager().beginTransaction().add(R.id.container, new HostEditFragment()).commit();
        }
    }

    /**
     * The editor asks whether to save before it closes.
     */
    @Override
    public void onBackPressed() {
        Finishable finish = (Finishable) getSupportFragmentManager().findFragmentById(R.id.container);
        if (finish != null) {
            finish.finish2();
        } else {
            finish();
        }
    }
}
