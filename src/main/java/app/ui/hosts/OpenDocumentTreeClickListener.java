package app.ui.hosts;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.billing.FileChooser;

/**
 * Opens the system folder picker for a folder to upload (request code 4). Without one it falls
 * back to the app's own folder chooser.
 */
public final class OpenDocumentTreeClickListener implements View.OnClickListener {
    public final FtpFragment fragment;

    public OpenDocumentTreeClickListener(FtpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // read, write, persistable and prefix URI permission grants
        intent.addFlags(195);
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            if (FileChooser.hasActivityFor(activity, intent)) {
                FileChooser.useDocumentPicker = false;
                fragment.startActivityForResult(intent, 4);
            } else {
                fragment.ensureStorageAccess(true, new FtpDownloadListener(fragment));
            }
        }
    }
}
