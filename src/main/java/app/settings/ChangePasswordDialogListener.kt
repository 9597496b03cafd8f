package app.settings

import android.app.AlertDialog
import app.common.HostsRepository
import app.util.dialog.SimpleDialog
import app.util3.DialogHelper
import com.alsarex.adminhands.R

/**
 * Stores a new master password and then re-saves the cached hosts so they are stored again under
 * it.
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
        // The password is stored before the hosts are saved, so the save runs after the new
        // password is in place.
        HostsRepository.storePassword(fragment.requireActivity(), text)
        val progressDialog = SimpleDialog.createMessage(
            fragment.activity,
            fragment.getString(com.alsarex.adminhands.R.string.loading)
        )
        // The progress dialog may be null, so show it only when one was created.
        if (progressDialog != null) {
            progressDialog.show()
        }

        // If there is no cached model or the activity is gone, nothing is re-saved and the
        // progress dialog stays open.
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
