package common.util

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.util3.LockMonitor

/**
 * Counts the started activities; when the app comes back from the background, the protected
 * screens are told that the password is needed again.
 */
class LifecycleHandler : Application.ActivityLifecycleCallbacks {
    private var started = 0
    private var inBackground = false

    override fun onActivityStarted(activity: Activity) {
        started++
        if (inBackground) {
            inBackground = false
            LockMonitor.getInstance().listeners.forEach { it.onLockRequired() }
        }
    }

    override fun onActivityStopped(activity: Activity) {
        started--
        if (started == 0 && !activity.isChangingConfigurations) {
            inBackground = true
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        @JvmStatic
        var instance: LifecycleHandler? = null
    }
}
