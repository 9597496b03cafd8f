package org.talrelix.transport

import android.net.Uri
import org.talrelix.bean.HostBean
import org.talrelix.util.HostDatabase

object TransportFactory {
    /** A new transport for the protocol ("ssh", "telnet" or "local"). */
    @JvmStatic
    fun getTransport(protocol: String?): AbsTransport {
        return when (protocol) {
            SSH.getProtocolName() -> SSH()
            Telnet.getProtocolName() -> Telnet()
            Local.getProtocolName() -> Local()
            else -> throw IllegalArgumentException("Unknown protocol: $protocol")
        }
    }

    /** The stored host that the URI names, or null when none is stored yet. */
    @JvmStatic
    fun findHost(hostdb: HostDatabase, uri: Uri): HostBean? {
        val host = getTransport(uri.scheme).createHost(uri)
        return hostdb.findHost(host.protocol, host.username, host.hostname, host.port)
    }
}
