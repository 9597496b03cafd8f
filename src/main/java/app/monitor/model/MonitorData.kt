/*
 * Holds one server snapshot as display-ready strings plus section visibility flags. Every text
 * starts as "..." and every flag as true, so an unfilled instance shows placeholders with all
 * sections visible.
 */
package app.monitor.model

class MonitorData() {
    var hostName: String = "..."
    var serverTitle = "..."
    var osName: String = "..."
    var kernelVersion: String = "..."
    var cpuText = "..."
    var uptime = "..."
    var loadText = "..."
    var ramText = "..."
    var rxText = "..."
    var txText = "..."
    var inSpeedText = "..."
    var outSpeedText = "..."
    var swapText = "..."
    var processesText = "..."
    var tempText = "..."
    var disksText = "..."
    var updatedText = "..."
    var showTitle: Boolean = true
    var loadVisible: Boolean = true
    var cpuRamVisible: Boolean = true
    var showDisks: Boolean = true
    var showSwap: Boolean = true
    var networkVisible: Boolean = true
    var showTemp: Boolean = true
}
