/*
 * Builds and shows a menu dialog that lists the export formats from a string-array resource. Each
 * entry carries a FormatExportClickListener holding its array index, which that listener reads as
 * the format code.
 */
package app.settings;

import android.view.View;

import com.alsarex.adminhands.R;

import app.util.dialog.MenuDialog;
import app.util2.Helpers;
import app.util.menu.KeyMenuAdapter;
import app.util.menu.KeyMenuItem;

public final class ExportAllClickListener implements View.OnClickListener {

    public final SettingsBackupFragment fragment;

    public ExportAllClickListener(SettingsBackupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        KeyMenuAdapter menu = new KeyMenuAdapter(fragment.getActivity());
        String[] entries = fragment.getResources().getStringArray(R.array.settings_export_all_options);

        // The loop runs from 0 to length-1 inclusive, so an empty array gives an empty menu. The
        // index i becomes the format code, so the entry at index 1 exports HTML, and reordering
        // the array changes which format each entry produces.
        for (int i = 0, j = entries.length - 1; i <= j; i++) {
            menu.items.add(new KeyMenuItem(0, entries[i], new FormatExportClickListener(fragment, i)));
            menu.notifyDataSetChanged();
        }
        MenuDialog.Params params = new MenuDialog.Params(fragment.getActivity());
        params.title = fragment.getString(R.string.settings_export_all);
        params.items = menu;
        Helpers.showDialog(params);
    }
}
