package app.callback;

import android.net.Uri;

/**
 * Receives where to write a new file: a document Uri from the system picker, or a directory path
 * from the app's own chooser.
 */
public interface UriPathListener {
    void onUriPicked(Uri uri);

    void onPathPicked(String dir);
}
