/*
 * Ends the re-save of the host list that follows a master password change. In both outcomes the
 * progress dialog is closed; on success the returned model becomes the cached one and the given
 * message is shown, and on failure a generic error is shown.
 */
package app.settings

import android.widget.Toast
import app.common.HostsRepository
import app.model2.GroupList
import app.util.dialog.SimpleDialog
import com.alsarex.adminhands.R

class ChangePasswordCallback(
    private val progressDialog: SimpleDialog,
    private val fragment: SecuritySettingsFragment, private val successMessageRes: Int
) : HostsRepository.HostsListener {

    override fun onSuccess(model: GroupList) {
        progressDialog.dismissSafely()
        HostsRepository.cachedModel = model
        Toast.makeText(
            fragment.activity, successMessageRes,
            Toast.LENGTH_SHORT
        ).show()
    }

    override fun onFailure(e: Exception) {
        progressDialog.dismissSafely()
        SimpleDialog.showMessageResource(
            fragment.activity, R.string.error_unknown)
    }

}
