/*
 * Reads the console appearance preferences and turns them into rows for theme, font size,
 * background color, foreground color and buffer size, each with its current value. Every call to
 * buildItems re-reads the preferences and overwrites the four public fields, so a refreshMenu
 * after a dialog stores a value shows the new one.
 */
package app.settings

import app.util3.DialogHelper
import app.util.menu.KeyMenuItem
import com.alsarex.adminhands.R

class AppearanceSettingsFragment : BaseSettingsFragment() {

    /**
     * These are plain public fields, set only in buildItems; before the first build they hold 0 or
     * null.
     */
    @JvmField
    var fontSize = 0

    @JvmField
    var bufferSize = 0

    @JvmField
    var bgColor: String? = null

    @JvmField
    var fgColor: String? = null

    /**
     * Each listener is created with this fragment at construction, before any view exists, and is
     * reused across every rebuild.
     */
    private val themeListener = ThemeOptionsClickListener(this)

    private val fontSizeListener = RangePickerClickListener(this)

    private val bgColorListener = ConsoleBgColorClickListener(this)

    private val fgColorListener = ConsoleFgColorClickListener(this)

    private val bufferSizeListener = CacheSizeClickListener(this)

    override fun buildItems(): List<KeyMenuItem> {
        fontSize = DialogHelper.getIntPreference(activity, "consoleFontSize", 10)
        bufferSize = DialogHelper.getIntPreference(activity, "consoleBufferSize", 1000)
        // Masking with 0x00FFFFFF drops the alpha byte, so the text always has six hex digits: the
        // default 0xFF000000 becomes "#000000", and the foreground default 0xFFCCCCCC below
        // becomes "#CCCCCC".
        bgColor = String.format(
            "#%06X",
            (DialogHelper.getIntPreference(activity, "consoleBg", 0xFF000000.toInt()) and 0x00FFFFFF)
        )
        fgColor = String.format(
            "#%06X",
            (0x00FFFFFF and DialogHelper.getIntPreference(activity, "consoleFg", 0xFFCCCCCC.toInt()))
        )
        val items = mutableListOf<KeyMenuItem>()
        // The theme row has no value text, unlike the four rows after it.
        items.add(
            KeyMenuItem(
                0,
                R.string.appearance_theme,
                themeListener
            )
        )
        items.add(
            KeyMenuItem(
                0,
                R.string.appearance_font_size,
                getString(R.string.appearance_current, fontSize.toString()),
                fontSizeListener
            )
        )
        items.add(
            KeyMenuItem(
                0,
                R.string.appearance_bg_color,
                getString(R.string.appearance_current, bgColor),
                bgColorListener
            )
        )
        items.add(
            KeyMenuItem(
                0,
                R.string.appearance_fg_color,
                getString(R.string.appearance_current, fgColor), fgColorListener
            )
        )
        items.add(
            KeyMenuItem(
                0,
                R.string.appearance_buffer_size,
                getString(R.string.appearance_current, bufferSize.toString()), bufferSizeListener
            )
        )
        return items
    }
}
