/*
 * Offers two theme rows, white and black, each showing its description as value text and sending
 * taps to its own listener; no preference is read, so the rows never change on refresh.
 */
package app.settings

import app.util.menu.KeyMenuItem
import com.alsarex.adminhands.R

class ThemeSettingsFragment : BaseSettingsFragment() {

    private val whiteListener = ThemeToggleClickListener(this)

    private val blackListener = HostsRestartClickListener(this)

    override fun buildItems(): List<KeyMenuItem> {
        return listOf(
            KeyMenuItem(
                0,
                R.string.theme_white,
                getString(R.string.theme_white_description),
                whiteListener
            ),
            KeyMenuItem(
                0,
                com.alsarex.adminhands.R.string.theme_black,
                getString(R.string.theme_black_description),
                blackListener
            )
        )
    }
}
