/*
 * Shows a dialog for choosing the FTP write method, with one menu item per entry of the fragment's
 * getWriteMethods array. Each item's WriteMethodClickListener carries its array position, which
 * becomes the stored writeMethodIndex.
 */
package app.settings;

import android.view.View;

import com.alsarex.adminhands.R;

import app.util.dialog.MenuDialog;
import app.util2.Helpers;
import app.util.menu.KeyMenuAdapter;
import app.util.menu.KeyMenuItem;

public final class WriteMethodDialogClickListener implements View.OnClickListener {

    public final FtpSettingsFragment fragment;

    public WriteMethodDialogClickListener(FtpSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        KeyMenuAdapter menu = new KeyMenuAdapter(fragment.getActivity());
        // getWriteMethods is called once for the loop bound and again for each item, so the
        // indices line up only if it returns the same contents on every call.
        for (int i = 0, j = fragment.getWriteMethods().length - 1; i <= j; i++) {
            menu.items.add(new KeyMenuItem(0, fragment.getWriteMethods()[i], new WriteMethodClickListener(fragment, i)));
            menu.notifyDataSetChanged();
        }
        MenuDialog.Params params = new MenuDialog.Params(fragment.getActivity());
        params.title = fragment.getString(R.string.settings_select_write_method);
        params.items = menu;
        Helpers.showDialog(params);
    }
}
