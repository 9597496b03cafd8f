/*
 * Opens the application theme screen from the general settings menu and gives it a heading taken
 * from the menu_application_theme string.
 */
package app.settings;

import android.content.Intent;
import android.view.View;

import com.alsarex.adminhands.R;
import com.alsarex.adminhands.ui.activities.settings.ThemeActivity;

public final class ThemeClickListener implements View.OnClickListener {
    public final GeneralSettingsFragment fragment;

    public ThemeClickListener(GeneralSettingsFragment generalSettingsFragment) {
        this.fragment = generalSettingsFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Intent intent = new Intent(this.fragment.getActivity(), ThemeActivity.class);
        // The heading is read from a string resource at tap time and passed under the shared
        // "title" extra key.
        intent.putExtra("title", this.fragment.getString(R.string.menu_application_theme));
        this.fragment.startActivity(intent);
    }
}
