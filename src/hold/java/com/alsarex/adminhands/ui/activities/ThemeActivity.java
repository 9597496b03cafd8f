/*
 * Hosts the theme picker screen, following the same sequence as the appearance screen. It applies
 * the saved theme, inflates the shared container layout and adds a ThemeFragment only on a fresh
 * start.
 */
package com.alsarex.adminhands.ui.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alsarex.adminhands.R;
import com.alsarex.adminhands.ui.fragments.ThemeFragment;

import lib.common.util.AppPrefs;

import me.syvavik.common.ui.ProtectedFragmentActivity;

public class ThemeActivity extends ProtectedFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved value is a style name looked up among this package's style resources; a
        // missing preference falls back to the default AppTheme style. The theme must be set
        // before setContentView for the layout to use it.
        if (AppPrefs.getString(this, "AppTheme") == null) {
            setTheme(R.style.AppTheme);
        } else {
            String themeName = AppPrefs.getString(this, "AppTheme");
            int resID = getResources().getIdentifier(themeName, "style", getPackageName());
            setTheme(resID);
        }

        setContentView(R.layout.activity_def);

        // A null bundle means a fresh start. After a configuration change the restored
        // ThemeFragment is already present.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.container, new ThemeFragment());
            transaction.commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
