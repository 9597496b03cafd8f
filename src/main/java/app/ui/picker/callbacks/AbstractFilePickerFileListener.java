package app.ui.picker.callbacks;

import com.alsarex.adminhands.ui.activities.result.AbstractFilePickerObserver;

import app.util.dialog.FileChooserDialog;

import java.io.File;

/**
 * Turns a path from the in-app chooser into a File for the observer; nothing is delivered when no
 * result listener is set.
 */
public final class AbstractFilePickerFileListener implements FileChooserDialog.FileSelectionCallback {
    public final AbstractFilePickerObserver observer;

    public AbstractFilePickerFileListener(AbstractFilePickerObserver abstractFilePickerObserver) {
        this.observer = abstractFilePickerObserver;
    }

    @Override
    public final void onFileSelected(String str) {
        AbstractFilePickerObserver abstractFilePickerObserver = this.observer;
        File file = new File(str);
        if (abstractFilePickerObserver.resultListener != null) {
            abstractFilePickerObserver.resultListener.onFilePicked(file);
        }
    }
}
