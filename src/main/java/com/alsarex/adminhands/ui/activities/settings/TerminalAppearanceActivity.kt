/*
 * Settings screen that shows AppearanceSettingsFragment using the shared theme and title setup of
 * its base.
 */
package com.alsarex.adminhands.ui.activities.settings

import androidx.fragment.app.Fragment
import app.settings.AppearanceSettingsFragment

class TerminalAppearanceActivity : AbstractSettingsActivity() {
    override fun createFragment(): Fragment {
        return AppearanceSettingsFragment()
    }
}
