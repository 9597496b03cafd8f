package com.alsarex.adminhands.ui.activities;

import android.os.Bundle;

import app.ui.hosts.FtpFragment;

import com.alsarex.adminhands.R;

import app.util3.DialogHelper;

import me.syvavik.common.ui.ProtectedFragmentActivity;

/**
 * The FTP/SFTP file browser. The intent's extras become the fragment's arguments, so a start from
 * the transfer notification (from_service, transport_id) reaches it; the back key goes up one
 * folder.
 */
public class FilesActivity extends ProtectedFragmentActivity {
	public FtpFragment fragment;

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
			fragment = new FtpFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
		} else {
			fragment = (FtpFragment) getSupportFragmentManager().findFragmentById(R.id.container);
		}
	}

	@Override
	public void onBackPressed() {
		if (fragment != null && fragment.transport != null) {
			fragment.changeDirectory("..");
		} else {
			super.onBackPressed();
		}
	}
}
