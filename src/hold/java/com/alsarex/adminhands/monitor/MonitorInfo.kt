/*
 * Carries one snapshot of a monitored host as display-ready strings plus seven section flags, and
 * copies the strings to and from an Intent under fixed keys. Every string starts as the "..."
 * placeholder and every flag starts true. putInIntent and getFromIntent must use the same key
 * names, because a key renamed on one side makes the other side fall back to the placeholder.
 */
package com.alsarex.adminhands.monitor

import android.content.Intent

class MonitorInfo {
    var hostname = "..."
    var uptime = "..."
    var sysName = "..."
    var sysVersion = "..."
    /**
     * No Intent extra exists for this field, so its value reaches only code that holds this same
     * object.
     */
    var cpuUsage = "..."
    var cpuCoresUsage = "..."
    var loadUsage = "..."
    var memFreeSize = "..."
    var networkReceived = "..."
    var networkTransmitted = "..."
    var networkInSpeed = "..."
    var networkOutSpeed = "..."
    var disksName = "..."
    var disksTotal = "..."
    var disksAvail = "..."
    var disksUsage = "..."
    var disksMount = "..."

    /**
     * Section flags that widget code reads to show or hide parts of a layout; neither Intent
     * method carries them, so on a fresh object rebuilt from an Intent they stay true.
     */
    var isOs = true
    var isLoad = true
    var isCpu = true
    var isRam = true
    var isNetSpeed = true
    var isNetTraffic = true
    var isHdd = true

    /**
     * Writes every string field except cpuUsage as a String extra; an extra already present under
     * the same key is overwritten.
     */
    fun putInIntent(intent: Intent) {
        intent.putExtra("hostname", hostname)
        intent.putExtra("uptime", uptime)
        intent.putExtra("sysName", sysName)
        intent.putExtra("sysVersion", sysVersion)
        intent.putExtra("cpuCoresUsage", cpuCoresUsage)
        intent.putExtra("loadUsage", loadUsage)
        intent.putExtra("memFreeSize", memFreeSize)
        intent.putExtra("networkReceived", networkReceived)
        intent.putExtra("networkTransmitted", networkTransmitted)
        intent.putExtra("networkInSpeed", networkInSpeed)
        intent.putExtra("networkOutSpeed", networkOutSpeed)
        intent.putExtra("disksName", disksName)
        intent.putExtra("disksTotal", disksTotal)
        intent.putExtra("disksAvail", disksAvail)
        intent.putExtra("disksUsage", disksUsage)
        intent.putExtra("disksMount", disksMount)
    }

    /**
     * Any key absent from the Intent yields null from getStringExtra, and that field is set to
     * the "..." placeholder. cpuUsage and the is* flags keep their current values.
     */
    fun getFromIntent(intent: Intent) {
        hostname = intent.getStringExtra("hostname") ?: "..."
        uptime = intent.getStringExtra("uptime") ?: "..."
        sysName = intent.getStringExtra("sysName") ?: "..."
        sysVersion = intent.getStringExtra("sysVersion") ?: "..."
        cpuCoresUsage = intent.getStringExtra("cpuCoresUsage") ?: "..."
        loadUsage = intent.getStringExtra("loadUsage") ?: "..."
        memFreeSize = intent.getStringExtra("memFreeSize") ?: "..."
        networkReceived = intent.getStringExtra("networkReceived") ?: "..."
        networkTransmitted = intent.getStringExtra("networkTransmitted") ?: "..."
        networkInSpeed = intent.getStringExtra("networkInSpeed") ?: "..."
        networkOutSpeed = intent.getStringExtra("networkOutSpeed") ?: "..."
        disksName = intent.getStringExtra("disksName") ?: "..."
        disksTotal = intent.getStringExtra("disksTotal") ?: "..."
        disksAvail = intent.getStringExtra("disksAvail") ?: "..."
        disksUsage = intent.getStringExtra("disksUsage") ?: "..."
        disksMount = intent.getStringExtra("disksMount") ?: "..."
    }
}
