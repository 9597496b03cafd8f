/*
 * Builds the general section: three rows that open the theme, terminal appearance and language
 * choices, and one yes/no row for hiding the menu on start.
 */
package app.settings

import app.util3.DialogHelper
import app.util.menu.KeyMenuItem
import com.alsarex.adminhands.R

class GeneralSettingsFragment : BaseSettingsFragment() {

    /**
     * Titles are resolved lazily on the first build, because getString needs the fragment
     * attached, which is not yet true at construction.
     */
    private val themeTitle by lazy { getString(com.alsarex.adminhands.R.string.settings_theme) }

    private val appearanceTitle by lazy { getString(com.alsarex.adminhands.R.string.settings_appearance) }

    private val languageTitle by lazy { getString(com.alsarex.adminhands.R.string.app_language) }

    private val hideMenuTitle by lazy { getString(com.alsarex.adminhands.R.string.settings_hide_menu_on_start) }

    private val themeListener = ThemeClickListener(this)

    private val appearanceListener = TerminalAppearanceClickListener(this)

    private val languageListener = LanguageClickListener(this)

    private val hideMenuListener = HideMenuToggleClickListener(this)

    override fun buildItems(): List<KeyMenuItem> {
        val items = mutableListOf<KeyMenuItem>()
        items.add(KeyMenuItem(0, themeTitle, themeListener))
        items.add(KeyMenuItem(0, appearanceTitle, appearanceListener))
        items.add(KeyMenuItem(0, languageTitle, languageListener))
        // Only this row reads a preference, so it is the only one whose text can change on
        // refresh.
        val hideMenu = DialogHelper.getBooleanPreference(activity, "hideMenuOnStart")
        val hideMenuItem = KeyMenuItem(
            0, hideMenuTitle, getString(if (hideMenu) R.string.yes else R.string.no),
            hideMenuListener
        )
        items.add(hideMenuItem)
        return items
    }
}
