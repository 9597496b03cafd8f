/*
 * Chooses the app language code from a stored index or from the system locale. It then applies
 * that language to the default Locale and to a Context's configuration. preferences must be
 * assigned before either member is used.
 */
package app.billing

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.os.Build
import androidx.core.os.LocaleListCompat
import java.util.Locale

object LocaleHelper {
    @JvmField
    var preferences: SharedPreferences? = null

    @JvmField
    val LANGUAGES = arrayOf("en", "ru", "de", "es", "fr", "pt")

    // Stored language index, or the system language when it is supported, else English
    @JvmStatic
    val language2: String
        get() {
            // The default of -1 means no choice has been stored. The !! throws if preferences was
            // never assigned.
            val index = preferences!!.getInt("app_language", -1)

            var language: String
            if (index == -1) {
                val configuration = Resources.getSystem().configuration
                var locales: LocaleListCompat

                // From API 24 Configuration carries a locale list; older releases expose a single
                // locale.
                if (Build.VERSION.SDK_INT >= 24) {
                    locales = LocaleListCompat.wrap(configuration.locales)
                } else {
                    locales = LocaleListCompat.create(configuration.locale)
                }

                val currentLanguage = locales.get(0).language
                if (currentLanguage !in LANGUAGES) {
                    language = "en"
                } else {
                    language = currentLanguage
                }
            } else {
                // The stored index must lie within LANGUAGES, from 0 to 5, or this throws.
                language = LANGUAGES[index]
            }

            return language
        }

    fun applyLocale(context: Context?): Context? {
        var language3 = language2
        var localeObj = Locale(language3)
        Locale.setDefault(localeObj)

        // From API 24 a new Context carrying the locale is returned. Below that, the existing
        // resources are updated in place and the same context is returned. A null context yields
        // null on both paths.
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            var configuration = context?.resources?.configuration
            configuration?.setLocale(localeObj)
            return context?.createConfigurationContext(configuration!!)
        } else {
            var resources = context?.resources
            var configuration = resources?.configuration
            configuration?.locale = localeObj
            resources?.updateConfiguration(configuration, resources.displayMetrics)
            return context
        }
    }
}
