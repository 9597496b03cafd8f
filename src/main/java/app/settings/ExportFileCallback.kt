/*
 * Writes the hosts data to a destination the user picked and reports the result in a dialog. A
 * content Uri goes through HostsRepository.exportHostsTo, a directory through copyHostsTo, and
 * failures go to showCopyError.
 */
package app.settings

import android.net.Uri
import app.callback.UriPathListener
import app.common.HostsRepository
import app.util.dialog.SimpleDialog
import com.alsarex.adminhands.R
import java.io.IOException

class ExportFileCallback(
    private val fileName: String,
    private val fragment: SettingsBackupFragment,
) : UriPathListener {
    override fun onUriPicked(fileUri: Uri) {
        try {
            HostsRepository.exportHostsTo(fragment.requireContext(), fileUri)
            SimpleDialog.showMessage(fragment.activity, fragment.getString(R.string.logs_action_saved))
        } catch (e: Exception) {
            SettingsBackupFragment.showCopyError(fragment, e)
        }
    }

    override fun onPathPicked(dir: String) {
        // For example, dir "/sdcard/Download" and fileName "hosts.xml" give
        // "/sdcard/Download/hosts.xml".
        val path = dir + "/" + fileName
        try {
            HostsRepository.copyHostsTo(fragment.requireContext(), path)
            SimpleDialog.showMessage(fragment.activity, fragment.getString(R.string.logs_action_saved))
        } catch (e: IOException) {
            SettingsBackupFragment.showCopyError(fragment, e)
        }
    }
}
