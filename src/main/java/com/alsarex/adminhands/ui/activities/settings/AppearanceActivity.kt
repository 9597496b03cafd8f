/*
 * Settings screen that shows GeneralSettingsFragment using the shared theme and title setup.
 */
package com.alsarex.adminhands.ui.activities.settings

import androidx.fragment.app.Fragment
import app.settings.GeneralSettingsFragment

class AppearanceActivity : AbstractSettingsActivity() {
    override fun createFragment(): Fragment {
        return GeneralSettingsFragment()
    }

}
