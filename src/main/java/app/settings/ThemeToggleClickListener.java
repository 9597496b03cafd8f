/*
 * Switches the app to the light theme by storing "AppThemeLight" under "AppTheme" and restarting
 * the task at HostsActivity so the theme takes effect. If the light theme is already stored the
 * click does nothing, so this listener only switches one way.
 */
package app.settings;

import android.content.Intent;
import android.view.View;

import com.alsarex.adminhands.ui.activities.HostsActivity;

import app.util3.DialogHelper;

import kotlin.jvm.internal.Intrinsics;

public final class ThemeToggleClickListener implements View.OnClickListener {

    public final ThemeSettingsFragment fragment;

    public ThemeToggleClickListener(ThemeSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        {
            String theme = DialogHelper.getStringPreference(fragment.getActivity(), "AppTheme");
            if (theme == null || !Intrinsics.areEqual(theme, "AppThemeLight")) {
                DialogHelper.putStringPreference(fragment.getActivity(), "AppTheme", "AppThemeLight");
                Intent intent = new Intent(fragment.getActivity(), HostsActivity.class);
                // makeRestartActivityTask clears the existing task and launches HostsActivity as
                // its new root.
                fragment.startActivity(Intent.makeRestartActivityTask(intent.getComponent()));
            }
        }
    }
}
