/*
 * Starts choosing files for upload. If some activity can handle a multi-select OPEN_DOCUMENT
 * intent for any openable type, that picker is launched for a result with request code 3.
 * Otherwise storage access is ensured and the files go through UploadFilesCallback. Nothing
 * happens while the fragment is detached.
 */
package app.ui.hosts;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.billing.FileChooser;

public final class OpenDocumentClickListener implements View.OnClickListener {
    public final FtpFragment fragment;

    public OpenDocumentClickListener(FtpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        FtpFragment fragment = this.fragment;
        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
        // Multiple selection is allowed, so the result can carry several documents.
        intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
        intent.addCategory("android.intent.category.OPENABLE");
        // read, write, persistable and prefix URI permission grants
        intent.addFlags(195);
        intent.setType("*/*");
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            if (FileChooser.INSTANCE.hasActivityFor(activity, intent)) {
                FileChooser.useDocumentPicker = false;
                fragment.startActivityForResult(intent, 3);
            } else {
                // no system document picker available, fall back to the built-in chooser
                fragment.ensureStorageAccess(false, new UploadFilesCallback(fragment));
            }
        }
    }
}
