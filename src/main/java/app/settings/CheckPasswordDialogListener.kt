/*
 * Checks a typed password against the one given at construction and, on a match, turns on skipping
 * the login screen.
 */
package app.settings

import android.app.AlertDialog
import app.util.dialog.SimpleDialog
import app.util3.DialogHelper
import com.alsarex.adminhands.R

class CheckPasswordDialogListener(
    private val fragment: SecuritySettingsFragment,
    private val password: String
) : SimpleDialog.InputListener {

    override fun onNegative(dialog: AlertDialog, text: String) {
        dialog.dismiss()
    }

    override fun onPositive(dialog: AlertDialog, enteredPassword: String) {
        // An empty entry returns before dismiss, so the input dialog stays open behind the
        // message.
        if (enteredPassword.isEmpty()) {
            DialogHelper.showMessageDialog(
                fragment.context, fragment.getString(R.string.error_password_empty),
                fragment.getString(com.alsarex.adminhands.R.string.ok)
            )
            return
        } else {
            dialog.dismiss()
        }
        // The texts are compared as plain strings; a mismatch still closes the input dialog and
        // only reports the error.
        if (enteredPassword != password) {
            DialogHelper.showMessageDialog(
                fragment.context, fragment
                    .getString(R.string.error_incorrect_password),
                fragment.getString(com.alsarex.adminhands.R.string.ok)
            )
        } else {
            DialogHelper.putBooleanPreference(fragment.activity, "skipLoginScreen", true)
            // Rebuilding with false reuses the adapter, and since buildItems reads
            // "skipLoginScreen" again, that row now reads yes.
            fragment.refreshMenu(false)
        }
    }
}
