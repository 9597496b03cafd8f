/*
 * Opens the terminal appearance screen from the general settings menu and gives it a heading taken
 * from the menu_settings_appearance string.
 */
package app.settings;

import android.content.Intent;
import android.view.View;

import com.alsarex.adminhands.R;
import com.alsarex.adminhands.ui.activities.settings.TerminalAppearanceActivity;

public final class TerminalAppearanceClickListener implements View.OnClickListener {
    public final GeneralSettingsFragment fragment;

    public TerminalAppearanceClickListener(GeneralSettingsFragment generalSettingsFragment) {
        this.fragment = generalSettingsFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Intent intent = new Intent(this.fragment.getActivity(), TerminalAppearanceActivity.class);
        // Unlike the launchers on the settings menu fragment, this title comes straight from a
        // string resource instead of a fragment getter, but it uses the same "title" extra.
        intent.putExtra("title", this.fragment.getString(R.string.menu_settings_appearance));
        this.fragment.startActivity(intent);
    }
}
