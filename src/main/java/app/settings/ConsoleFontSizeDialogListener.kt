/*
 * Stores the value picked on the seek bar as "consoleFontSize" and rebuilds the appearance list so
 * the font size row shows the new number; cancelling only closes the dialog.
 */
package app.settings

import android.app.AlertDialog
import app.util.dialog.SeekBarDialog
import app.util3.DialogHelper

class ConsoleFontSizeDialogListener(
    private val fragment: AppearanceSettingsFragment
) : SeekBarDialog.ValueListener {

    override fun onNegative(dialog: AlertDialog) {
        dialog.dismiss()
    }

    override fun onPositive(dialog: AlertDialog, value: Int) {
        DialogHelper.putIntPreference(fragment.activity, "consoleFontSize", value)
        dialog.dismiss()
        fragment.refreshMenu(false)
    }

}
