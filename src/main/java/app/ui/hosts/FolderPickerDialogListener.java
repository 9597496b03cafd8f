/*
 * Handles a yes/no question dialog. Confirming opens a directory chooser whose result goes to an
 * ExportHostsListener built for the login fragment; declining only closes the question.
 */
package app.ui.hosts;

import android.app.AlertDialog;

import app.util.dialog.FileChooserDialog;
import app.util.dialog.RegexFileFilter;
import app.util.dialog.SimpleDialog;

import com.alsarex.adminhands.R;

public class FolderPickerDialogListener implements SimpleDialog.InputListener {
    public final LoginFragment fragment;

    public FolderPickerDialogListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPositive(AlertDialog dialog, String input) {
        // The question is dismissed before the chooser is built, so the two dialogs are not on
        // screen together.
        dialog.dismiss();

        FileChooserDialog.Options options = new FileChooserDialog.Options(fragment.getActivity());
        options.fileIconRes = R.drawable.ic_chooser_file;
        options.directoryIconRes = R.drawable.ic_chooser_folder;
        options.selectDirectory = true;
        // The filter is built from the same options object, with a pattern matching names that end
        // in .folder.
        options.filter = new RegexFileFilter(options, ".*\\.folder");
        options.callback = new ExportHostsListener(fragment);

        new FileChooserDialog(options).show();
    }

    @Override
    public void onNegative(AlertDialog dialog, String input) {
        dialog.dismiss();
    }
}
