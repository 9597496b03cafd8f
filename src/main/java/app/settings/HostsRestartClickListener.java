/*
 * Sets the AppTheme preference to the value "AppTheme" and relaunches the task from HostsActivity;
 * tapping when that value is already stored does nothing.
 */
package app.settings;

import android.content.Intent;
import android.view.View;

import com.alsarex.adminhands.ui.activities.HostsActivity;

import app.util3.DialogHelper;

public final class HostsRestartClickListener implements View.OnClickListener {
    public final ThemeSettingsFragment fragment;

    public HostsRestartClickListener(ThemeSettingsFragment themeSettingsFragment) {
        this.fragment = themeSettingsFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        String stringPreference = DialogHelper.getStringPreference(this.fragment.getActivity(), "AppTheme");
        // A missing preference counts as a different theme, so the first tap also writes the value
        // and restarts.
        if (stringPreference == null || !stringPreference.equals("AppTheme")) {
            DialogHelper.putStringPreference(this.fragment.getActivity(), "AppTheme", "AppTheme");
            Intent intent = new Intent(this.fragment.getActivity(), HostsActivity.class);
            // makeRestartActivityTask builds an intent that clears the current task and starts
            // HostsActivity as its new root.
            this.fragment.startActivity(Intent.makeRestartActivityTask(intent.getComponent()));
        }
    }
}
