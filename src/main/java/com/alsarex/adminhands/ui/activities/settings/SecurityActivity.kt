/*
 * Settings screen that shows SecuritySettingsFragment using the shared theme and title setup.
 */
package com.alsarex.adminhands.ui.activities.settings

import androidx.fragment.app.Fragment
import app.settings.SecuritySettingsFragment

class SecurityActivity : AbstractSettingsActivity() {
    override fun createFragment(): Fragment {
        return SecuritySettingsFragment()
    }
}
