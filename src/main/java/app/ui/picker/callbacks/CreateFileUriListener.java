package app.ui.picker.callbacks;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

import com.alsarex.adminhands.ui.activities.result.CreateFileObserver;

/**
 * Passes a created-file Uri to the observer's listener; a null Uri, such as from a cancelled
 * picker, is dropped.
 */
public final class CreateFileUriListener implements ActivityResultCallback<Uri> {
    public final CreateFileObserver observer;

    public CreateFileUriListener(CreateFileObserver createFileObserver) {
        this.observer = createFileObserver;
    }

    @Override
    public final void onActivityResult(Uri obj) {
        CreateFileObserver createFileObserver = this.observer;
        Uri uri = (Uri) obj;
        if (uri != null) {
            if (createFileObserver.resultListener != null) {
                createFileObserver.resultListener.onUriPicked(uri);
            }
        }
    }
}
