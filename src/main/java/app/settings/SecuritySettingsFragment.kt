/*
 * Builds the security section: a row to change the master password, yes/no rows for skipping the
 * login screen and asking for the password, and a fingerprint row only when the device has the
 * hardware. Each toggle row reads its preference on every build, so refreshMenu(false) from a
 * dialog shows the change.
 */
package app.settings

import app.util3.DialogHelper
import app.util.menu.KeyMenuItem
import com.alsarex.adminhands.R

class SecuritySettingsFragment : BaseSettingsFragment() {

    private val changePasswordListener = ChangeMasterPasswordClickListener(this)

    private val skipLoginListener = SkipLoginScreenToggleClickListener(this)

    private val fingerprintListener = FingerprintAuthToggleClickListener(this)

    private val askPasswordListener = AskPasswordToggleClickListener(this)

    override fun buildItems(): List<KeyMenuItem> {
        val items = mutableListOf<KeyMenuItem>()
        // This row has no value text; it only carries its listener.
        items.add(KeyMenuItem(0, R.string.settings_change_mp, changePasswordListener))
        val skipLogin = DialogHelper.getBooleanPreference(activity, "skipLoginScreen")
        items.add(
            KeyMenuItem(
                0, R.string.settings_skip_login_screen, getString(if (skipLogin) com.alsarex.adminhands.R.string.yes
                else com.alsarex.adminhands.R.string.no), skipLoginListener
            )
        )
        val askPassword = DialogHelper.getBooleanPreference(activity, "askPasswordBg")
        items.add(
            KeyMenuItem(
                0, R.string.settings_ask_password, getString(if (askPassword) com.alsarex.adminhands.R.string.yes
                else com.alsarex.adminhands.R.string.no), askPasswordListener
            )
        )
        // Check for fingerprint support
        if (DialogHelper.hasFingerprintHardware(context)) {
            // The list therefore holds three rows without fingerprint hardware and four with it,
            // with fingerprint last.
            val useFingerprint = DialogHelper.getBooleanPreference(activity, "useFingerprintAuth")
            items.add(
                KeyMenuItem(
                    0, R.string.settings_use_fingerprint_auth,
                    getString(if (useFingerprint) com.alsarex.adminhands.R.string.yes else com.alsarex.adminhands.R.string.no),
                    fingerprintListener
                )
            )
        }
        return items
    }
}
