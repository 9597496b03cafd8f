/*
 * Opens the common settings screen when its row is tapped, launching from the fragment's activity
 * and starting the screen through the fragment itself.
 */
package app.settings;

import android.content.Intent;
import android.view.View;

import com.alsarex.adminhands.ui.activities.settings.CommonSettingsActivity;

public final class CommonSettingsClickListener implements View.OnClickListener {
    public final SettingsMenuFragment fragment;

    public CommonSettingsClickListener(SettingsMenuFragment settingsMenuFragment) {
        this.fragment = settingsMenuFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Intent intent = new Intent(this.fragment.getActivity(), CommonSettingsActivity.class);
        // The heading comes from the fragment's common title getter and travels under the shared
        // "title" extra key.
        intent.putExtra("title", this.fragment.getCommonTitle());
        this.fragment.startActivity(intent);
    }
}
