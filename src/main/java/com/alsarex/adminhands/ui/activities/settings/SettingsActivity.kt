/*
 * Settings screen that shows SettingsMenuFragment using the shared theme and title setup.
 */
package com.alsarex.adminhands.ui.activities.settings

import androidx.fragment.app.Fragment
import app.settings.SettingsMenuFragment

class SettingsActivity : AbstractSettingsActivity() {
    override fun createFragment(): Fragment {
        return SettingsMenuFragment()
    }
}
