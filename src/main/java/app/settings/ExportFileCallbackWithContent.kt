/*
 * Writes a prepared content string to a destination the user picked, either a content Uri or a
 * directory plus fileName, using SettingsBackupFragment's write helpers. Success shows a saved
 * message. Any exception is logged and reported through showExportError, so nothing escapes either
 * callback.
 */
package app.settings

import android.net.Uri
import app.callback.UriPathListener
import app.util.dialog.SimpleDialog
import me.syvavik.common.logger.Logger
import com.alsarex.adminhands.R

class ExportFileCallbackWithContent(
    private val fileName: String,
    private val fragment: SettingsBackupFragment,
    private val content: String,
) : UriPathListener {
    override fun onUriPicked(fileUri: Uri) {
        try {
            SettingsBackupFragment.writeContentToUri(fragment, content, fileUri)
            SimpleDialog.showMessage(fragment.activity, fragment.getString(R.string.logs_action_saved))
        } catch (e: Exception) {
            Logger.warn("Error in copying while exporting: $e")
            SettingsBackupFragment.showExportError(fragment, e)
        }
    }

    override fun onPathPicked(dir: String) {
        // The file name is appended after a slash, so dir "/sdcard/Download" and "backup.xml" give
        // "/sdcard/Download/backup.xml".
        val path = dir + "/" + fileName
        try {
            SettingsBackupFragment.writeContentToFile(fragment, content, path)
            SimpleDialog.showMessage(fragment.activity, fragment.getString(R.string.logs_action_saved))
        } catch (e: Exception) {
            Logger.warn("Error in copying while exporting: $e")
            SettingsBackupFragment.showExportError(fragment, e)
        }
    }
}
