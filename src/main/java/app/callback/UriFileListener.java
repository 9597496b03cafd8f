package app.callback;

import android.net.Uri;

/**
 * Receives a picked file either as a document Uri from the system picker or as a File from the
 * app's own chooser.
 */
public interface UriFileListener extends FileListener {
    void onUriPicked(Uri uri);
}
