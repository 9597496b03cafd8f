/*
 * Starts an XML import by asking the fragment's file picker for one file, limited to XML MIME
 * types and names matching .*\.xml, with the result delivered to the fragment's pickerCallback.
 * When no document picker exists, the same request is wrapped in an XmlImportAction and handed to
 * filePickerListener.
 */
package app.settings;

import android.content.Context;
import android.view.View;

import com.alsarex.adminhands.ui.activities.result.SingleFilePickerObserver;

import app.billing.FileChooser;

public final class ImportXmlClickListener implements View.OnClickListener {

    public final SettingsBackupFragment fragment;

    public ImportXmlClickListener(SettingsBackupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        {
            SingleFilePickerObserver filePicker = fragment.filePicker;
            // If the picker is null or the fragment has no context, the click does nothing.
            if (filePicker != null) {
                Context context = fragment.getContext();
                if (context != null) {
                    if (!FileChooser.isDocumentPickerMissing(context))
                        filePicker.pickFile(context, SettingsBackupFragment.XML_MIME_TYPES, ".*\\.xml", fragment.pickerCallback);
                    else
                        fragment.filePickerListener.onCompleted(new XmlImportAction(filePicker, context, fragment));
                }
            }
        }
    }
}
