/*
 * Mirrors a checkbox's state onto the directory entry it was created for, so that entry's checked
 * flag follows the view.
 */
package app.action.ui;

import android.widget.CompoundButton;

import app.billing.DirectoryListing;

public class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final DirectoryListing.FileEntry checkedFile;

    public CheckChangeListener(FileListAdapter fragment, DirectoryListing.FileEntry file) {
        this.checkedFile = file;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        checkedFile.setChecked(isChecked);
    }
}
