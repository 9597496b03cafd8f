/*
 * Builds a menu dialog listing every entry of the app language options array, each bound to a
 * LanguageOptionClickListener that carries its position, and shows it under the app language
 * title.
 */
package app.settings;

import android.view.View;

import app.util2.Helpers;
import app.util.dialog.MenuDialog;
import app.util.menu.KeyMenuAdapter;
import app.util.menu.KeyMenuItem;

import com.alsarex.adminhands.R;

public final class LanguageClickListener implements View.OnClickListener {
    public final GeneralSettingsFragment fragment;

    public LanguageClickListener(GeneralSettingsFragment generalSettingsFragment) {
        this.fragment = generalSettingsFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        KeyMenuAdapter menuAdapter = new KeyMenuAdapter(this.fragment.getActivity());
        String[] stringArray = this.fragment.getResources().getStringArray(R.array.app_language_options);
        // The loop walks i from 0 to the last index. An empty array gives length -1, skips the
        // loop and leaves the menu empty. With three options the items get positions 0, 1 and 2.
        int i = 0;
        int length = stringArray.length - 1;
        if (length >= 0) {
            while (true) {
                int i2 = i + 1;
                // The position i is later stored as the chosen language index and used as an index
                // into LocaleHelper.LANGUAGES, so both arrays must list languages in the same
                // order.
                menuAdapter.items.add(new KeyMenuItem(0, stringArray[i], new LanguageOptionClickListener(this.fragment, i)));
                menuAdapter.notifyDataSetChanged();
                if (i2 > length) {
                    break;
                }
                i = i2;
            }
        }
        MenuDialog.Params params = new MenuDialog.Params(this.fragment.getActivity());
        params.title = this.fragment.getString(R.string.app_language);
        params.items = menuAdapter;
        Helpers.showDialog(params);
    }
}
