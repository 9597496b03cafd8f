/*
 * Opens the appearance settings screen when its row is tapped, using the fragment's activity as
 * the launch context and starting the screen through the fragment itself.
 */
package app.settings;

import android.content.Intent;
import android.view.View;

import com.alsarex.adminhands.ui.activities.settings.AppearanceActivity;

public final class AppearanceSettingsClickListener implements View.OnClickListener {
    public final SettingsMenuFragment fragment;

    public AppearanceSettingsClickListener(SettingsMenuFragment settingsMenuFragment) {
        this.fragment = settingsMenuFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Intent intent = new Intent(this.fragment.getActivity(), AppearanceActivity.class);
        // The heading goes under the "title" extra key, the same key every settings launcher in
        // this package uses, taken here from the fragment's appearance title getter.
        intent.putExtra("title", this.fragment.getAppearanceTitle());
        this.fragment.startActivity(intent);
    }
}
