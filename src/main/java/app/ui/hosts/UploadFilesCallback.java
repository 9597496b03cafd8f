package app.ui.hosts;

import com.alsarex.adminhands.R;

import app.util.dialog.FileChooserDialog;
import app.util.dialog.SimpleDialog;

/**
 * After a local file is chosen in the app's own chooser, shows the fetch message and uploads it
 * from a new thread; the upload start closes fetchDialog.
 */
public final class UploadFilesCallback implements FileChooserDialog.FileSelectionCallback {
    public final FtpFragment fragment;

    public UploadFilesCallback(FtpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFileSelected(String path) {
        fragment.fetchDialog = SimpleDialog.createMessage(fragment.getActivity(), fragment.getString(R.string.ftp_downloading_fetch));
        fragment.fetchDialog.show();
        new Thread(new FileListUpdater(fragment, path)).start();
    }
}
