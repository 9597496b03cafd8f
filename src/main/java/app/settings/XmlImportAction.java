/*
 * Holds a deferred XML file pick. Running it asks the stored file picker for one XML file, matched
 * by MIME type and the .*\.xml name pattern, with the result sent to the owner fragment's
 * pickerCallback. ImportXmlClickListener creates it when no document picker is available.
 */
package app.settings;

import android.content.Context;

import com.alsarex.adminhands.ui.activities.result.SingleFilePickerObserver;

import app.callback.Completable;

public final class XmlImportAction implements Completable {

    public final SingleFilePickerObserver filePicker;
    public final Context context;

    public final SettingsBackupFragment owner;

    public XmlImportAction(SingleFilePickerObserver filePicker, Context context, SettingsBackupFragment owner) {
        this.filePicker = filePicker;
        this.context = context;
        this.owner = owner;
    }

    @Override
    public final void run() {
        filePicker.pickFile(context, SettingsBackupFragment.XML_MIME_TYPES, ".*\\.xml", owner.pickerCallback);
    }
}
