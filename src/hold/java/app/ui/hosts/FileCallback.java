/*
 * Receives a picked file and hands it to ConfirmDialog.handleFile, together with the dialog held
 * by the owning listener and the overwrite flag fixed when this callback was built.
 */
package app.ui.hosts;

import java.io.File;

import app.callback.FileListener;

public final class FileCallback implements FileListener {
    public final ConfirmDialog.Listener owner;
    public final boolean overwrite;

    public FileCallback(ConfirmDialog.Listener owner, boolean overwrite) {
        this.owner = owner;
        this.overwrite = overwrite;
    }

    @Override
    public final void onFilePicked(File file) {
        ConfirmDialog.Listener owner = this.owner;
        boolean overwrite = this.overwrite;
        ConfirmDialog.handleFile(owner.dialog, file, overwrite);
    }
}
