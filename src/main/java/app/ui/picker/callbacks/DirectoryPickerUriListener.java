package app.ui.picker.callbacks;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

import com.alsarex.adminhands.ui.activities.result.DirectoryPickerObserver;

/**
 * Delivers a picked directory Uri; a null result or missing listener means the selection is
 * silently ignored.
 */
public final class DirectoryPickerUriListener implements ActivityResultCallback<Uri> {
    public final DirectoryPickerObserver observer;

    public DirectoryPickerUriListener(DirectoryPickerObserver directoryPickerObserver) {
        this.observer = directoryPickerObserver;
    }

    @Override
    public final void onActivityResult(Uri obj) {
        DirectoryPickerObserver directoryPickerObserver = this.observer;
        Uri uri = obj;
        if (uri != null) {
            if (directoryPickerObserver.resultListener != null) {
                directoryPickerObserver.resultListener.onUriPicked(uri);
            }
        }
    }
}
