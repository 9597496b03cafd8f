package org.talrelix.service

/** Reconnects the bridges that wait for a reconnect */
class ConnectivityRestoredThread(private val manager: TerminalManager) : Thread() {

    override fun run() {
        // Bridges already garbage collected are skipped; the pending list then empties.
        manager.reconnectPending()
    }
}
