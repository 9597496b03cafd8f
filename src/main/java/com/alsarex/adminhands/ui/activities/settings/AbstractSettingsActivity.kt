/*
 * Base for the settings screens. It applies the theme stored under "AppTheme", inflates a shared
 * container layout and hosts the fragment that a subclass supplies. An optional "title" extra is
 * passed to that fragment as an argument.
 */
package com.alsarex.adminhands.ui.activities.settings

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.alsarex.adminhands.R
import app.util3.DialogHelper.getStringPreference
import me.syvavik.common.ui.ProtectedFragmentActivity

abstract class AbstractSettingsActivity : ProtectedFragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no stored name, the default theme is used; otherwise the name is resolved as a
        // style resource of this package.
        if (getStringPreference(this, "AppTheme") == null) {
            setTheme(R.style.AppTheme)
        } else {
            setTheme(resources.getIdentifier(getStringPreference(this, "AppTheme"), "style", packageName))
        }

        val args = Bundle()

        if (intent.hasExtra("title")) {
            args.putString("title", intent.getStringExtra("title") ?: "")
        }

        setContentView(R.layout.activity_def)

        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would put a second copy in the container.
        if (savedInstanceState == null) {
            val fragment = createFragment()
            fragment.arguments = args
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.add(R.id.container, fragment)
            fragmentTransaction.commit()
        }
    }

    abstract fun createFragment(): Fragment
}
