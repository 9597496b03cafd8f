/*
 * Settings screen that shows ThemeSettingsFragment using the shared theme and title setup.
 */
package com.alsarex.adminhands.ui.activities.settings

import androidx.fragment.app.Fragment
import app.settings.ThemeSettingsFragment

class ThemeActivity : AbstractSettingsActivity() {
    override fun createFragment(): Fragment {
        return ThemeSettingsFragment()
    }

}
