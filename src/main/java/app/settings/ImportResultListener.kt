/*
 * Finishes an import. Both outcomes first dismiss the progress dialog. On success the groups are
 * stored as HostsRepository.cachedModel and messageRes is shown as a short toast; on failure a
 * generic error dialog is shown.
 */
package app.settings

import android.widget.Toast
import app.common.HostsRepository
import app.model2.GroupList
import app.util.dialog.SimpleDialog
import com.alsarex.adminhands.R

class ImportResultListener(
    private val progressDialog: SimpleDialog,
    private val fragment: SettingsBackupFragment,
    private val messageRes: Int,
) : HostsRepository.HostsListener {
    override fun onSuccess(groups: GroupList) {
        progressDialog.dismissSafely()
        HostsRepository.cachedModel = groups
        Toast.makeText(fragment.activity, messageRes, Toast.LENGTH_SHORT).show()
    }

    override fun onFailure(e: Exception) {
        progressDialog.dismissSafely()
        SimpleDialog.showMessageResource(fragment.activity, R.string.error_unknown)
    }
}
