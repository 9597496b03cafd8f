/*
 * Stores the value picked on the seek bar as "consoleBufferSize" and rebuilds the appearance list
 * so its row shows it; cancelling only closes the dialog.
 */
package app.settings

import android.app.AlertDialog
import app.util.dialog.SeekBarDialog
import app.util3.DialogHelper

class ConsoleBufferSizeDialogListener(private val fragment: AppearanceSettingsFragment) : SeekBarDialog.ValueListener {

    override fun onNegative(dialog: AlertDialog) {
        dialog.dismiss()
    }

    override fun onPositive(dialog: AlertDialog, value: Int) {
        DialogHelper.putIntPreference(fragment.activity, "consoleBufferSize", value)
        dialog.dismiss()
        fragment.refreshMenu(false)
    }

}
