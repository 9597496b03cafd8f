/*
 * Flips the stored "askPasswordBg" boolean preference on each click, then has the security
 * settings fragment rebuild its menu so the toggle shows the new state.
 */
package app.settings;

import android.view.View;

import app.util3.DialogHelper;

public final class AskPasswordToggleClickListener implements View.OnClickListener {

    public final SecuritySettingsFragment fragment;

    public AskPasswordToggleClickListener(SecuritySettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // The current value is read and its negation written back, so two clicks restore the
        // original setting.
        DialogHelper.putBooleanPreference(fragment.getActivity(), "askPasswordBg",
                !DialogHelper.getBooleanPreference(fragment.getActivity(), "askPasswordBg"));
        fragment.refreshMenu(false);
    }
}
