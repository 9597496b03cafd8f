package app.ui.picker.callbacks;

import com.alsarex.adminhands.ui.activities.result.CreateFileObserver;

import app.util.dialog.FileChooserDialog;

/**
 * Hands the chosen directory path to the listener as a raw string, unlike the Uri variant; skipped
 * without a listener.
 */
public final class CreateFileDirListener implements FileChooserDialog.FileSelectionCallback {
    public final CreateFileObserver observer;

    public CreateFileDirListener(CreateFileObserver createFileObserver) {
        this.observer = createFileObserver;
    }

    @Override
    public final void onFileSelected(String str) {
        CreateFileObserver createFileObserver = this.observer;
        if (createFileObserver.resultListener != null) {
            createFileObserver.resultListener.onPathPicked(str);
        }
    }
}
