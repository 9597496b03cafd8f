/*
 * Settings screen that shows NetworkSettingsFragment using the shared theme and title setup.
 */
package com.alsarex.adminhands.ui.activities.settings

import androidx.fragment.app.Fragment
import app.settings.NetworkSettingsFragment

class CommonSettingsActivity : AbstractSettingsActivity() {
    override fun createFragment(): Fragment {
        return NetworkSettingsFragment()
    }
}
