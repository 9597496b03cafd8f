package app.ui.picker.callbacks;

import android.net.Uri;

import com.alsarex.adminhands.ui.activities.result.AbstractFilePickerObserver;

/**
 * Forwards a picked document Uri to the observer's handleUri2; the Uri is passed through even when
 * null.
 */
public final class FilePickerUriListener implements d.a.e.a {
    public final AbstractFilePickerObserver observer;

    public FilePickerUriListener(AbstractFilePickerObserver abstractFilePickerObserver) {
        this.observer = abstractFilePickerObserver;
    }

    @Override
    public final void a(Object obj) {
        AbstractFilePickerObserver abstractFilePickerObserver = this.observer;
        Uri uri = (Uri) obj;
        abstractFilePickerObserver.handleUri2(uri);
    }
}
