/*
 * Opens the logs screen: sets the theme, using the style named by the stored AppTheme preference
 * or the default AppTheme style when none is stored, then inflates activity_logs and places a
 * LogsFragment in its container.
 */
package com.alsarex.adminhands.ui.activities;

import android.os.Bundle;

import app.ui.hosts.LogsFragment;

import com.alsarex.adminhands.R;

import app.util3.DialogHelper;

import me.syvavik.common.ui.ProtectedFragmentActivity;

public class LogsActivity extends ProtectedFragmentActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (DialogHelper.getStringPreference(this, "AppTheme") == null) {
			setTheme(R.style.AppTheme);
		} else {
			setTheme(getResources().getIdentifier(DialogHelper.getStringPreference(this, "AppTheme"), "style", getPackageName()));
		}

		setContentView(R.layout.activity_logs);
		// Only on a first start; after recreation the fragment manager restores the earlier
		// fragment, so adding again would stack a duplicate.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, new LogsFragment()).commit();
		}
	}
}
