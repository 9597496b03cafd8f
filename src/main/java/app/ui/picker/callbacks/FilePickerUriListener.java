package app.ui.picker.callbacks;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

import com.alsarex.adminhands.ui.activities.result.AbstractFilePickerObserver;

/**
 * Forwards a picked document Uri to the observer's handleUri; the Uri is passed through even when
 * null.
 */
public final class FilePickerUriListener implements ActivityResultCallback<Uri> {
    public final AbstractFilePickerObserver observer;

    public FilePickerUriListener(AbstractFilePickerObserver abstractFilePickerObserver) {
        this.observer = abstractFilePickerObserver;
    }

    @Override
    public final void onActivityResult(Uri obj) {
        AbstractFilePickerObserver abstractFilePickerObserver = this.observer;
        Uri uri = (Uri) obj;
        abstractFilePickerObserver.handleUri(uri);
    }
}
