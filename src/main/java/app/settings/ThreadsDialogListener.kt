/*
 * Saves the seek bar value as "threads" and rebuilds the network list before closing the dialog,
 * so the row shows the new count; cancelling only closes the dialog.
 */
package app.settings

import android.app.AlertDialog
import app.util.dialog.SeekBarDialog
import app.util3.DialogHelper

class ThreadsDialogListener(private val fragment: NetworkSettingsFragment) : SeekBarDialog.ValueListener {

    override fun onPositive(dialog: AlertDialog, value: Int) {
        DialogHelper.putIntPreference(fragment.activity, "threads", value)
        fragment.refreshMenu(false)
        dialog.dismiss()
    }

    override fun onNegative(dialog: AlertDialog) {
        dialog.dismiss()
    }

}
