package com.alsarex.adminhands.ui.activities;

import android.os.Bundle;

import app.ui.hosts.IdentityEditFragment;

import com.alsarex.adminhands.R;

import app.util3.DialogHelper;

import me.syvavik.common.ui.ProtectedFragmentActivity;

/**
 * Hosts the identity editor; the "id" extra names the identity to edit, none means a new one.
 */
public class IdentityEditActivity extends ProtectedFragmentActivity {
	public IdentityEditFragment fragment;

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
			fragment = new IdentityEditFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
		} else {
			fragment = (IdentityEditFragment) getSupportFragmentManager().findFragmentById(R.id.container);
		}
	}

	/** Back asks whether to keep unsaved changes. */
	@Override
	public void onBackPressed() {
		if (fragment != null) {
			fragment.confirmExit();
		} else {
			super.onBackPressed();
		}
	}
}
