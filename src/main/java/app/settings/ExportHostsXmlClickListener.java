/*
 * Starts saving the hosts list as an XML file named from the current date, such as
 * hosts_<formatted date>.xml. When a document picker is available, the SaveFileAction runs at
 * once; otherwise it is wrapped in an ActionCallback and passed to the fragment's
 * filePickerListener.
 */
package app.settings;

import android.content.Context;
import android.view.View;

import com.alsarex.adminhands.App;

import java.lang.ref.WeakReference;
import java.util.Date;

import app.billing.FileChooser;

public final class ExportHostsXmlClickListener implements View.OnClickListener {

    public final SettingsBackupFragment fragment;

    public ExportHostsXmlClickListener(SettingsBackupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        {
            // The weak reference is read straight away, so this is the fragment's current context;
            // when it is null the click does nothing.
            Context context = new WeakReference<>(fragment.getContext()).get();
            if (context != null) {
                String fileName = "hosts_" + App.getDateFileFormat().format(new Date()) + ".xml";
                SaveFileAction action = new SaveFileAction(fragment, context, fileName);
                if (!FileChooser.isDocumentPickerMissing(context))
                    action.invoke();
                else
                    fragment.filePickerListener.onCompleted(new ActionCallback(action));
            }
        }
    }
}
