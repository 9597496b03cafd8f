package org.talrelix.service

/** Told when a bridge has closed for good, so it can be dropped from the service's lists. */
fun interface BridgeDisconnectedListener {
    fun onDisconnected(bridge: TerminalBridge)
}
