package app.ui.picker.callbacks;

import com.alsarex.adminhands.ui.activities.result.DirectoryPickerObserver;

import app.util.dialog.FileChooserDialog;

import java.io.File;

/**
 * Wraps the chooser's path in a File for the directory observer; nothing happens when the observer
 * has no listener.
 */
public final class DirectoryPickerFileListener implements FileChooserDialog.FileSelectionCallback {
    public final DirectoryPickerObserver observer;

    public DirectoryPickerFileListener(DirectoryPickerObserver directoryPickerObserver) {
        this.observer = directoryPickerObserver;
    }

    @Override
    public final void onFileSelected(String str) {
        DirectoryPickerObserver directoryPickerObserver = this.observer;
        File file = new File(str);
        if (directoryPickerObserver.resultListener != null) {
            directoryPickerObserver.resultListener.onFilePicked(file);
        }
    }
}
