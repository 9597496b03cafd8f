/*
 * Switch handler that turns folders-first ordering on or off in the FTP fragment's file list and
 * re-sorts with the current sort type.
 */
package app.ui.hosts;

import android.widget.CompoundButton;

import app.action.ui.FileListAdapter;

public final class SwitchCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final FtpFragment owner;

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        FileListAdapter fileListAdapter = this.owner.adapter;
        // The adapter must exist by the time the switch changes. The flag is stored on the adapter
        // and also passed directly to sortFiles.
        fileListAdapter.foldersFirst = isChecked;
        fileListAdapter.sortFiles(fileListAdapter.sortType, isChecked);
    }

    public SwitchCheckedListener(FtpFragment filesFragment) {
        this.owner = filesFragment;
    }
}
