/*
 * Opens the monitor screen by applying the stored or default theme, inflating the shared
 * activity_def layout and putting a MonitorFragment into its container.
 */
package com.alsarex.adminhands.ui.activities;

import android.os.Bundle;

import app.ui.hosts.MonitorFragment;

import com.alsarex.adminhands.R;
import com.alsarex.adminhands.common.BaseFragmentActivity;

import app.util3.DialogHelper;

public class MonitorActivity extends BaseFragmentActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (DialogHelper.getStringPreference(this, "AppTheme") == null) {
			setTheme(R.style.AppTheme);
		} else {
			// The preference holds a style name that is resolved to a resource id at runtime in
			// this app's package, so it must match a declared style.
			setTheme(getResources().getIdentifier(DialogHelper.getStringPreference(this, "AppTheme"), "style", getPackageName()));
		}

		setContentView(R.layout.activity_def);
		// Skipped when restoring, because the fragment manager brings back the earlier fragment
		// itself.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, new MonitorFragment()).commit();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
