/*
 * Drives the runtime storage permission flow. requestStoragePermission reports through
 * PermissionListener whether the write permission is already held, is being asked for the first
 * time, or was asked before; in the last case a dialog points the user to the settings.
 * requestMissingPermissions asks the system for any of PERMISSIONS that is not yet granted. A flag
 * in a SharedPreferences file named after the package tells a first request from later ones.
 */
package app.billing

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.util2.Helpers
import com.alsarex.adminhands.R
import java.lang.ref.WeakReference

object PermissionHelper {
    val PERMISSIONS = arrayOf(
        "android.permission.READ_EXTERNAL_STORAGE",
        "android.permission.WRITE_EXTERNAL_STORAGE")

    @JvmStatic
    fun requestStoragePermission(
        activity: Activity,
        listener: PermissionListener
    ) {
        // This is true when the permission is missing. Below API 23 it is always false, so the
        // listener hears onUnavailable there.
        var writePermission = isPermissionDenied(activity,
                "android.permission.WRITE_EXTERNAL_STORAGE")

        if (!writePermission) {
            listener.onUnavailable()
            return
        }

        if (!isPermissionDenied(activity,
                "android.permission.WRITE_EXTERNAL_STORAGE")) {
            listener.onUnavailable()
        } else {
            // The key defaults to true, so the first request after install finds it true.
            var writePermSettings = activity.getSharedPreferences(
                activity.packageName, Context.MODE_PRIVATE
            )

            // The first request only clears the flag; later ones point the user to the settings
            if (writePermSettings.getBoolean("android.permission.WRITE_EXTERNAL_STORAGE", true)) {
                // Writing false sends the next call to the dialog branch. apply saves
                // asynchronously.
                var editor = activity.getSharedPreferences(activity.packageName, Context.MODE_PRIVATE).edit()
                editor.putBoolean("android.permission.WRITE_EXTERNAL_STORAGE", false)
                editor.apply()
                listener.onPermissionRequested()
            } else {
                var activityRef = WeakReference(activity)

                var title = activity.getString(R.string.error_text)
                var message = activity.getString(R.string.error_permission_text)
                var message3 = activity.getString(R.string.settings_text)

                var listener2 = OpenSettingsListener(activityRef, activity)
                var listener3 = NoOpDismissListener.instance

                // A failure to show the dialog is only logged, and onRationaleShown is still
                // called afterwards.
                try {
                    AlertDialog.Builder(activity,
                        R.style.AppTheme_MaterialDialog
                    )
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(message3, listener2)
                        .setOnDismissListener(listener3)
                        .show()
                } catch (e: Exception) {
                    Helpers.logDebugException("Unable to show permission message: ", e)
                }

                listener.onRationaleShown()
                return
            }
        }
    }

    @JvmStatic
    fun requestMissingPermissions(activity: Activity?): Boolean {
        // A null activity reports false, the same result as an ungranted request.
        if (activity == null) {
            return false
        } else {
            val toRequest = mutableListOf<String>()

            for (p in PERMISSIONS) {
                val status = ContextCompat.checkSelfPermission(activity, p)
                if (status != PackageManager.PERMISSION_GRANTED) {
                    toRequest.add(p)
                }
            }

            // Returns true only when every permission is already granted. Otherwise it clears
            // FileChooser.useDocumentPicker, starts the system request with code 100 and returns
            // false. The answer then arrives in the activity's permission result callback.
            if (toRequest.isNotEmpty()) {
                FileChooser.useDocumentPicker = false
                ActivityCompat.requestPermissions(activity, toRequest.toTypedArray(), 100)
                return false
            } else {
                return true
            }
        }
    }

    fun isPermissionDenied(
        context: Context,
        permission: String
    ): Boolean {
        // Before API 23 permissions are granted at install, so nothing counts as denied.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            false
        } else {
            ContextCompat.checkSelfPermission(context,
                permission) != PackageManager.PERMISSION_GRANTED
        }
    }

    interface PermissionListener {
        fun onUnavailable()

        fun onRationaleShown()

        fun onPermissionRequested()
    }
}
