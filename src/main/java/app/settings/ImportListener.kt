/*
 * Handles the result of loading a backup. Loaded groups are passed on to
 * HostsRepository.importGroups. A load failure closes the progress dialog and tells the user
 * whether the password or the file was at fault.
 */
package app.settings

import app.common.HostsRepository
import app.model2.GroupList
import app.util.dialog.SimpleDialog
import com.alsarex.adminhands.R
import javax.crypto.BadPaddingException

class ImportListener(
    private val fragment: SettingsBackupFragment,
    private val progressDialog: SimpleDialog
) : HostsRepository.HostsListener {
    override fun onSuccess(groups: GroupList) {
        // The progress dialog stays open here; ImportResultListener dismisses it after
        // importGroups reports back.
        fragment.context?.let {
            HostsRepository.importGroups(
                it, groups, ImportResultListener(
                    progressDialog,
                    fragment,
                    R.string.settings_import_ok
                )
            )
        }
    }

    override fun onFailure(e: Exception) {
        progressDialog.dismissSafely()
        SimpleDialog.showMessageResource(
            fragment.activity,
            // A wrong password shows up as a padding failure during decryption
            if (e is BadPaddingException) R.string.error_incorrect_password
            else R.string.error_incorrect_file
        )
    }
}
