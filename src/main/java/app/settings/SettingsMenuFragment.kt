/*
 * Builds the top settings menu of five fixed rows, each with its own icon, title and listener:
 * appearance, security, import/export, network and common settings. Nothing here reads
 * preferences, so every rebuild yields the same rows.
 */
package app.settings

import app.util.menu.KeyMenuItem
import com.alsarex.adminhands.R

class SettingsMenuFragment : BaseSettingsFragment() {

    /**
     * The titles are public and lazy, resolved on the first build after the fragment is attached;
     * later reads reuse the cached string.
     */
    val appearanceTitle by lazy {
        getString(R.string.settings_appearance_title)
    }

    val securityTitle by lazy {
        getString(R.string.settings_security_title)
    }

    val importExportTitle by lazy {
        getString(R.string.settings_import_export_title)
    }

    val networkTitle by lazy {
        getString(R.string.settings_network_title)
    }

    val commonTitle by lazy {
        getString(R.string.settings_common_title)
    }

    private val appearanceListener = AppearanceSettingsClickListener(this)

    private val securityListener = SecurityClickListener(this)

    private val importExportListener = ImportExportClickListener(this)

    private val networkListener = NetworkSettingsClickListener(this)

    private val commonListener = CommonSettingsClickListener(this)

    /**
     * Each call returns a new list in the same order, and the first argument is a drawable id
     * where other sections pass 0.
     */
    override fun buildItems() = listOf(
        KeyMenuItem(R.drawable.ic_palette_24, appearanceTitle, appearanceListener),
        KeyMenuItem(R.drawable.ic_security_24, securityTitle, securityListener),
        KeyMenuItem(R.drawable.ic_import_export_24, importExportTitle, importExportListener),
        KeyMenuItem(R.drawable.ic_network_24, networkTitle, networkListener),
        KeyMenuItem(R.drawable.ic_category_24, commonTitle, commonListener)
    )
}
