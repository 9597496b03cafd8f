/*
 * Opens the sort dialog for the file list. It builds a menu of four sort choices (name, type,
 * size, date), each bound to its own listener on the fragment. The dialog's checkbox starts from
 * the adapter's folders-first flag, and changes to it go to a switch listener.
 */
package app.ui.hosts;

import android.view.View;

import app.util.dialog.CheckboxMenuDialog;
import app.util.menu.KeyMenuAdapter;
import app.util.menu.KeyMenuItem;

import com.alsarex.adminhands.R;

public final class ExportAllClickListener implements View.OnClickListener {
    public final FtpFragment fragment;

    public ExportAllClickListener(FtpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // With no adapter there is no list to sort, so the click does nothing.
        if (this.fragment.adapter == null) {
            return;
        }

        CheckboxMenuDialog.Params params = new CheckboxMenuDialog.Params(this.fragment.getActivity());
        params.title = this.fragment.getString(R.string.ftp_action_sort_title);
        KeyMenuAdapter menu = new KeyMenuAdapter(this.fragment.getActivity());
        menu.items.add(new KeyMenuItem(0, R.string.ftp_action_sort_by_name, new SortFilesClickListener(this.fragment)));
        // notifyDataSetChanged follows each add so the menu adapter reports every new item it
        // holds.
        menu.notifyDataSetChanged();
        menu.items.add(new KeyMenuItem(0, R.string.ftp_action_sort_by_type, new ModeFourClickListener(this.fragment)));
        menu.notifyDataSetChanged();
        menu.items.add(new KeyMenuItem(0, R.string.ftp_action_sort_by_size, new FileBrowserClickListener(this.fragment)));
        menu.notifyDataSetChanged();
        menu.items.add(new KeyMenuItem(0, R.string.ftp_action_sort_by_date, new ModeTwoClickListener(this.fragment)));
        menu.notifyDataSetChanged();
        params.items = menu;

        boolean isChecked = this.fragment.adapter.foldersFirst;
        new CheckboxMenuDialog(
                params,
                isChecked,
                new SwitchCheckedListener(fragment)
        ).show();
    }
}
