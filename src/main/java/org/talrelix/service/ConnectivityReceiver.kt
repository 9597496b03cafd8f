package org.talrelix.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.util.Log

/**
 * Watches the network: on a loss the network sessions are dropped, when it comes back the sessions
 * waiting for it reconnect. Holds a Wi-Fi lock while network sessions are open, if asked to.
 */
@Suppress("DEPRECATION")
class ConnectivityReceiver(private val manager: TerminalManager, private val lockingWifi: Boolean) : BroadcastReceiver() {
    /** Guards networkRef and the Wi-Fi lock. */
    val lock = Object()

    /** The number of open sessions that use the network. */
    var networkRef = 0

    private var wifiLock: WifiManager.WifiLock? = null
    private var isConnected: Boolean

    init {
        val cm = manager.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        isConnected = cm.activeNetworkInfo?.isConnected == true
        val wm = manager.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        wifiLock = wm?.createWifiLock(WifiManager.WIFI_MODE_FULL, TAG)
        manager.registerReceiver(this, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION != intent.action) return
        val noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)
        if (noConnectivity && isConnected) {
            Log.d(TAG, "Connectivity lost")
            isConnected = false
            ConnectivityLostThread(manager).start()
        } else if (!noConnectivity && !isConnected) {
            Log.d(TAG, "Connectivity restored")
            isConnected = true
            ConnectivityRestoredThread(manager).start()
        }
        synchronized(lock) {
            updateWifiLock()
        }
    }

    /** Held while Wi-Fi locking is on and network sessions are open; called under lock. */
    fun updateWifiLock() {
        val wl = wifiLock ?: return
        if (lockingWifi && networkRef > 0 && isConnected) {
            if (!wl.isHeld) wl.acquire()
        } else if (wl.isHeld) {
            wl.release()
        }
    }

    fun unregister() {
        try {
            manager.unregisterReceiver(this)
        } catch (e: IllegalArgumentException) {
            Log.d(TAG, "Receiver was not registered")
        }
        synchronized(lock) {
            wifiLock?.let { if (it.isHeld) it.release() }
        }
    }

    companion object {
        private const val TAG = "CB.ConnectivityReceiver"
    }
}
