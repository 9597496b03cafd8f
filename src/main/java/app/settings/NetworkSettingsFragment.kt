/*
 * Builds the network section from two preferences, the thread count and keyboard vibration, each
 * shown as the value text of its row.
 */
package app.settings

import app.util3.DialogHelper
import app.util.menu.KeyMenuItem
import com.alsarex.adminhands.R

class NetworkSettingsFragment : BaseSettingsFragment() {

    private val threadsListener = ThreadsClickListener(this)

    private val vibrationListener = KeyboardVibrationToggleClickListener(this)

    override fun buildItems(): List<KeyMenuItem> {
        val items = mutableListOf<KeyMenuItem>()
        // With nothing stored the count falls back to 10, and it is passed as an Int format
        // argument to the "selected" string.
        val threads: Int = DialogHelper.getIntPreference(activity, "threads", 10)
        items.add(
            KeyMenuItem(
                0,
                R.string.settings_threads,
                getString(R.string.settings_selected, threads), threadsListener
            )
        )
        // The value falls back to true, so the row reads yes until the preference is stored as
        // false.
        val vibration = DialogHelper.getBooleanPreferenceOrDefault(activity, "keyboardVibration", true)
        items.add(
            KeyMenuItem(
                0,
                R.string.settings_keyboard_vibration, getString(if (vibration) com.alsarex.adminhands.R.string.yes
                else com.alsarex.adminhands.R.string.no), vibrationListener
            )
        )
        return items
    }
}
