/*
 * Hosts the setup screen for the large monitor widget. onCreate applies the stored or default
 * theme and adds a MonitorWidgetConfigFragment to the container on first start. The back key is
 * routed to that fragment when it implements Finishable, so it can handle leaving the screen
 * itself; any other fragment, or none, simply finishes the activity.
 */
package com.alsarex.adminhands.ui.activities;

import android.os.Bundle;

import app.callback.Finishable;
import app.ui.hosts.MonitorWidgetConfigFragment;

import com.alsarex.adminhands.R;

import app.util3.DialogHelper;

import me.syvavik.common.ui.ProtectedFragmentActivity;

public class MonitorLargeWidgetConfigureActivity extends ProtectedFragmentActivity {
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
            // Only when nothing is restored, to avoid a second fragment on top of the one the
            // fragment manager brings back.
            getSupportFragmentManager().beginTransaction().add(R.id.container, new MonitorWidgetConfigFragment()).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // The instanceof test is false for a null fragment, so an empty container falls to the
        // plain finish below.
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
