/*
 * Passes the entered text to SettingsBackupFragment.importSettings together with a folder,
 * preferring the path over the Uri.
 */
package app.settings

import android.app.AlertDialog
import android.net.Uri
import app.util.dialog.SimpleDialog

class RenameDialogListener(
    private val folderPath: String?,
    private val browser: SettingsBackupFragment,
    private val folderUri: Uri?
) : SimpleDialog.InputListener {

    override fun onNegative(dialog: AlertDialog, text: String) {
        dialog.dismiss()
    }

    override fun onPositive(dialog: AlertDialog, text: String) {
        // The dialog closes first, so it is gone even when both path and Uri are null and no
        // import starts.
        dialog.dismiss()
        if (folderPath != null) {
            SettingsBackupFragment.importSettings(browser, folderPath, null, text)
        } else if (folderUri != null) {
            SettingsBackupFragment.importSettings(browser, null, folderUri, text)
        }
    }
}
