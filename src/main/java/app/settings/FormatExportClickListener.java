/*
 * Exports the cached host model as a single file in the format chosen from the export-all menu.
 * The format code picks both the file extension and the serializer, and each serializer receives
 * the stored "password" preference. The text and file name go to an ExportSettingsAction, which
 * runs at once, or is deferred through filePickerListener when no document picker exists.
 */
package app.settings;

import android.content.Context;
import android.view.View;

import com.alsarex.adminhands.App;

import app.billing.FileChooser;
import app.common.HostsRepository;
import app.model2.GroupList;
import app.util3.DialogHelper;

import java.util.Date;

public final class FormatExportClickListener implements View.OnClickListener {

    public final SettingsBackupFragment fragment;
    public final int format;

    public FormatExportClickListener(SettingsBackupFragment fragment, int format) {
        this.fragment = fragment;
        this.format = format;
    }

    @Override
    public final void onClick(View view) {
        {
            Context context = fragment.getContext();
            if (context != null) {
                // 1 = HTML, 2 = CSV, anything else = plain text
                String fileName = "data_" + App.getDateFileFormat().format(new Date()) + ((format != 1) ? (format != 2) ? ".txt" : ".csv" : ".html");
                String password = DialogHelper.getStringPreference(context, "password");
                GroupList model = HostsRepository.cachedModel;
                // Without a cached model the click does nothing: no file is written and no message
                // is shown.
                if (model != null) {
                    // This uses the same three-way test on format as the extension above, so the
                    // content always matches the file suffix.
                    String data = format != 1 ?
                            format != 2 ?
                                    model.toTXT(password) : model.toCSV(password) : model.toHTML(password);
                    ExportSettingsAction action = new ExportSettingsAction(fragment, context, fileName, data);

                    if (!FileChooser.isDocumentPickerMissing(context))
                        action.invoke();
                    else
                        fragment.filePickerListener.onCompleted(new DoActionCallback(action));
                }
            }
        }
    }
}
