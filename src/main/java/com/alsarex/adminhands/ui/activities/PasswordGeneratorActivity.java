/*
 * Shows the password generator: applies the theme named by the AppTheme preference, falling back
 * to the default AppTheme style, then inflates activity_def and adds a PasswordGeneratorFragment
 * to its container.
 */
package com.alsarex.adminhands.ui.activities;

import android.os.Bundle;

import app.ui.hosts.PasswordGeneratorFragment;

import com.alsarex.adminhands.R;

import app.util3.DialogHelper;

import me.syvavik.common.ui.ProtectedFragmentActivity;

public class PasswordGeneratorActivity extends ProtectedFragmentActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (DialogHelper.getStringPreference(this, "AppTheme") == null) {
			setTheme(R.style.AppTheme);
		} else {
			setTheme(getResources().getIdentifier(DialogHelper.getStringPreference(this, "AppTheme"), "style", getPackageName()));
		}

		setContentView(R.layout.activity_def);
		// On recreation the fragment manager restores the existing fragment, so a new one is added
		// only on first start.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, new PasswordGeneratorFragment()).commit();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
