/*
 * Settings screen that shows FtpSettingsFragment using the shared theme and title setup.
 */
package com.alsarex.adminhands.ui.activities.settings

import androidx.fragment.app.Fragment
import app.settings.FtpSettingsFragment

class NetworkSettingsActivity : AbstractSettingsActivity() {
    override fun createFragment(): Fragment {
        return FtpSettingsFragment()
    }
}
