package app.settings

import android.app.AlertDialog
import app.common.HostsRepository
import app.identity.IdentityStore
import app.util.dialog.SimpleDialog
import app.util3.DialogHelper
import com.alsarex.adminhands.R

/**
 * Stores a new master password and then re-saves the cached hosts and the identities so they are
 * stored again under it.
 */
class ChangePasswordDialogListener(private val fragment: SecuritySettingsFragment) : SimpleDialog.InputListener {

    override fun onNegative(dialog: AlertDialog, text: String) {
        dialog.dismiss()
    }

    override fun onPositive(dialog: AlertDialog, text: String) {
        // An empty password keeps the input dialog open and only shows an error.
        if (text.isEmpty()) {
            DialogHelper.showMessageDialog(
                fragment.context, fragment.getString(R.string.error_password_empty),
                fragment.getString(com.alsarex.adminhands.R.string.ok)
            )
            return
        } else {
            dialog.dismiss()
        }
        // The identities are read under the old password first, to be written under the new one.
        val store = IdentityStore.Instance
        if (store.identities == null) {
            store.load(fragment.requireActivity()) { changePassword(text) }
        } else {
            changePassword(text)
        }
    }

    private fun changePassword(text: String) {
        // The password is stored before the hosts and identities are saved, so the saves run
        // after the new password is in place.
        HostsRepository.storePassword(fragment.requireActivity(), text)
        IdentityStore.Instance.save(fragment.requireActivity(), IdentityStore.Instance.identities, null)
        val progressDialog = SimpleDialog.createMessage(
            fragment.activity,
            fragment.getString(com.alsarex.adminhands.R.string.loading)
        )
        // The progress dialog may be null, so show it only when one was created.
        if (progressDialog != null) {
            progressDialog.show()
        }

        // If there is no cached model or the activity is gone, nothing is re-saved and the
        // progress dialog is dismissed.
        if (HostsRepository.cachedModel == null || fragment.activity == null) {
            progressDialog?.dismissSafely()
        }
        HostsRepository.cachedModel?.let {
            fragment.activity?.let { activity ->
                HostsRepository.saveHosts(
                    activity, it,
                    ChangePasswordCallback(
                        progressDialog, fragment,
                        R.string.settings_change_mp_ok
                    )
                )
            }
        }
    }
}
