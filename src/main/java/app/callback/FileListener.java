package app.callback;

import java.io.File;

/**
 * Receives a file picked in the app's own file chooser.
 */
public interface FileListener {
    void onFilePicked(File file);
}
