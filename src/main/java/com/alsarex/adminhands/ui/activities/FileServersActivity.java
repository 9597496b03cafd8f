package com.alsarex.adminhands.ui.activities;

import android.os.Bundle;

import app.ui.hosts.FileServersFragment;

import com.alsarex.adminhands.R;

import app.util3.DialogHelper;

import me.syvavik.common.ui.ProtectedFragmentActivity;

/**
 * The "File servers" screen: the list of open FTP and SFTP sessions.
 */
public class FileServersActivity extends ProtectedFragmentActivity {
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
			getSupportFragmentManager().beginTransaction().add(R.id.container, new FileServersFragment()).commit();
		}
	}
}
