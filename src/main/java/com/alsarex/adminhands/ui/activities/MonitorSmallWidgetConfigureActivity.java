/*
 * Hosts the setup screen for the small monitor widget. It follows the same steps as the
 * large-widget activity but adds MonitorWidgetConfigFragment2: theme from the AppTheme preference
 * or the default style, then the fragment on first start. Back presses go to the fragment's
 * finish2 when it implements Finishable, and otherwise close the activity.
 */
package com.alsarex.adminhands.ui.activities;

import android.os.Bundle;

import app.callback.Finishable;
import app.ui.hosts.MonitorWidgetConfigFragment2;

import com.alsarex.adminhands.R;

import app.util3.DialogHelper;

import me.syvavik.common.ui.ProtectedFragmentActivity;

public class MonitorSmallWidgetConfigureActivity extends ProtectedFragmentActivity {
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
            // Guarded by the null bundle so a recreated activity keeps its restored fragment
            // instead of gaining a copy.
            getSupportFragmentManager().beginTransaction().add(R.id.container, new MonitorWidgetConfigFragment2()).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back handling is left to the fragment's finish2 so it decides how to close.
        if(getSupportFragmentManager().findFragmentById(R.id.container) instanceof Finishable){
            Finishable finish = (Finishable) getSupportFragmentManager().findFragmentById(R.id.container);

            if (finish != null) {
                finish.finish2();
            } else {
                finish();
            }
        }
        else{
            finish();
        }
    }

}
