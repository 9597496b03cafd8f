/*
 * Settings screen that shows SettingsBackupFragment using the shared theme and title setup.
 */
package com.alsarex.adminhands.ui.activities.settings

import androidx.fragment.app.Fragment
import app.settings.SettingsBackupFragment

class ImportExportActivity : AbstractSettingsActivity() {
    override fun createFragment(): Fragment {
        return SettingsBackupFragment()
    }
}
