package app.billing

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import app.util.dialog.FileChooserDialog
import app.util.dialog.RegexFileFilter
import com.alsarex.adminhands.R

object FileChooser {
    /**
     * Set to true when the system document picker should be used instead of the built-in dialog.
     */
    @JvmField
    var useDocumentPicker = true

    /**
     * Returns true when at least one activity can handle the intent.
     */
    @JvmStatic
    @SuppressLint("QueryPermissionsNeeded")
    fun hasActivityFor(context: Context, intent: Intent): Boolean {
        return context.packageManager.queryIntentActivities(intent, 0).isNotEmpty()
    }

    /**
     * Checks only for an ACTION_OPEN_DOCUMENT handler that accepts any type.
     */
    @JvmStatic
    fun isDocumentPickerMissing(context: Context): Boolean {
        var intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.type = "*/*"
        return !hasActivityFor(context, intent)
    }

    fun showFileChooser(context: Context?,
                        selectDirectory: Boolean,
                        callback: FileChooserDialog.FileSelectionCallback?) {
        // A null context shows no dialog.
        context ?: return
        FileChooserDialog(FileChooserDialog.Options(context).apply {
            fileIconRes = R.drawable.ic_chooser_file
            directoryIconRes = R.drawable.ic_chooser_folder
            this.selectDirectory = selectDirectory
            if (selectDirectory) {
                // In directory mode only entries whose names end in ".folder" pass this filter.
                filter = RegexFileFilter(this, ".*\\.folder")
            }
            this.callback = callback
        }).show()
    }
}
