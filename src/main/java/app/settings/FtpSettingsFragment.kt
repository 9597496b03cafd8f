/*
 * Builds the FTP section with two rows: whether FTP paths are remembered, and the write method,
 * shown by name from a string array.
 */
package app.settings

import app.util3.DialogHelper
import app.util.menu.KeyMenuItem
import com.alsarex.adminhands.R

class FtpSettingsFragment : BaseSettingsFragment() {

    val writeMethods by lazy { resources.getStringArray(R.array.settings_write_methods) }

    private val rememberPathListener = RememberFtpPathToggleClickListener(this)

    private val writeMethodListener = WriteMethodDialogClickListener(this)

    override fun buildItems(): List<KeyMenuItem> {
        val items = mutableListOf<KeyMenuItem>()
        // Each build with remembering off deletes "saved_paths", so turning the option off clears
        // any stored paths once the list is refreshed.
        val rememberPath = DialogHelper.getBooleanPreference(activity, "rememberFtpPath")
        if (!rememberPath) {
            DialogHelper.removePreference(activity, "saved_paths")
        }
        items.add(
            KeyMenuItem(
                0, R.string.settings_remember_ftp_path,
                getString(if (rememberPath) com.alsarex.adminhands.R.string.yes else com.alsarex.adminhands.R.string.no),
                rememberPathListener
            )
        )
        // The stored index picks a name from writeMethods, so it must lie inside that array; with
        // nothing stored, 0 selects the first entry.
        val writeMethodInd = DialogHelper.getIntPreference(activity, "writeMethodIndex", 0)
        items.add(
            KeyMenuItem(
                0, R.string.settings_write_method, writeMethods[writeMethodInd],
                writeMethodListener
            )
        )
        return items
    }

}
