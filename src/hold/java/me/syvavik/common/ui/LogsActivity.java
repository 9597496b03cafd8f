/*
 * Shows the logs screen: applies the theme named by a saved preference, inflates a layout and puts
 * a LogsFragment in its container on first creation.
 */
package me.syvavik.common.ui;

import android.os.Bundle;

import com.alsarex.adminhands.common.BaseFragmentActivity;

import core.app.common.AppPrefs;
import core.app.common.logs.LogsFragment;

import com.alsarex.adminhands.R;

public class LogsActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Apply the saved theme, falling back to the default one
        if(AppPrefs.get(this, "AppTheme") == null) {
            setTheme(R.style.AppTheme);
        } else {
            String resName = AppPrefs.get(this, "AppTheme");
            // The preference holds a style name, looked up as a resource ID in this package.
            setTheme(getResources().getIdentifier(resName, "style", getPackageName()));
        }

        setContentView(com.alsarex.adminhands.R.layout.activity_logs);

        // On recreation the fragment manager restores the fragment, so adding again would
        // duplicate it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(com.alsarex.adminhands.R.id.container, new LogsFragment())
                    .commit();
        }
    }

}
