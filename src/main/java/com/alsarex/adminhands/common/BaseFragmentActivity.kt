package com.alsarex.adminhands.common

import android.content.Context
import androidx.fragment.app.FragmentActivity
import app.billing.LocaleHelper

open class BaseFragmentActivity : FragmentActivity() {
    override fun attachBaseContext(base: Context?) {
        // The first activity to attach stores the language preferences; later ones only apply the
        // locale.
        val cx: Context? =
            if (LocaleHelper.preferences == null) {
                // With a null base and no preferences yet, cx stays null and the preferences
                // remain unset.
                base?.let {
                    LocaleHelper.preferences = base.getSharedPreferences("app_language", Context.MODE_PRIVATE)
                    LocaleHelper.applyLocale(base)
                }
            } else LocaleHelper.applyLocale(base)
        super.attachBaseContext(cx)
    }
}
