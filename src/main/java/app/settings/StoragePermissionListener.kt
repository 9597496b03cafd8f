/*
 * Bridges PermissionHelper callbacks for the backup screen. onUnavailable runs the given
 * Completable, onPermissionRequested asks for missing permissions, and a shown rationale does
 * nothing.
 */
package app.settings

import app.billing.PermissionHelper
import app.callback.Completable

class StoragePermissionListener(
    private val callback: Completable,
    private val fragment: SettingsBackupFragment
) : PermissionHelper.PermissionListener {
    override fun onUnavailable() {
        callback.run()
    }

    override fun onRationaleShown() {
    }

    override fun onPermissionRequested() {
        PermissionHelper.requestMissingPermissions(fragment.activity)
    }
}
