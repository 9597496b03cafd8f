/*
 * Opens the import and export screen when its row is tapped, launching from the fragment's
 * activity and starting the screen through the fragment itself.
 */
package app.settings;

import android.content.Intent;
import android.view.View;

import com.alsarex.adminhands.ui.activities.settings.ImportExportActivity;

public final class ImportExportClickListener implements View.OnClickListener {
    public final SettingsMenuFragment fragment;

    public ImportExportClickListener(SettingsMenuFragment settingsMenuFragment) {
        this.fragment = settingsMenuFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Intent intent = new Intent(this.fragment.getActivity(), ImportExportActivity.class);
        // The heading comes from the fragment's import and export title getter and travels under
        // the shared "title" extra key.
        intent.putExtra("title", this.fragment.getImportExportTitle());
        this.fragment.startActivity(intent);
    }
}
