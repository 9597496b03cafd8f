package org.talrelix.service

/** Disconnects the bridges that use the network */
class ConnectivityLostThread(private val manager: TerminalManager) : Thread() {

    override fun run() {
        // Not immediate, and only bridges using the network; local sessions stay.
        manager.disconnectAll(false, true)
    }
}
