package org.talrelix.transport

import android.net.Uri
import org.apache.commons.net.telnet.TelnetClient
import org.talrelix.bean.HostBean
import java.io.IOException
import java.util.regex.Pattern

/** Telnet through commons-net's TelnetClient. */
class Telnet : AbsTransport() {
    private var client: TelnetClient? = null

    @Throws(IOException::class)
    override fun connect() {
        val c = TelnetClient("VT100")
        client = c
        c.connect(host.hostname, host.port)
        input = c.inputStream
        output = c.outputStream
    }

    override fun close() {
        try {
            client?.disconnect()
        } catch (ignored: IOException) {
        }
    }

    override fun isConnected(): Boolean = client?.isConnected == true

    override fun usesNetwork(): Boolean = true

    override fun createHost(uri: Uri): HostBean {
        val host = HostBean()
        host.protocol = PROTOCOL
        host.hostname = uri.host
        host.port = if (uri.port > 0) uri.port else DEFAULT_PORT
        host.nickname = uri.fragment ?: String.format("%s:%d", host.hostname, host.port)
        return host
    }

    companion object {
        private const val PROTOCOL = "telnet"
        private const val DEFAULT_PORT = 23

        /** host or host:port */
        @JvmField
        val hostmask: Pattern = Pattern.compile("^([0-9a-z.-]+|\\[[a-f:0-9]+\\])(:(\\d+))?$", Pattern.CASE_INSENSITIVE)

        @JvmStatic
        fun getProtocolName(): String = PROTOCOL

        @JvmStatic
        fun formatUrl(hostname: String?, port: Int): Uri {
            val nickname = String.format("%s:%d", hostname, port)
            return Uri.Builder().scheme(PROTOCOL)
                    .encodedAuthority("$hostname:$port")
                    .fragment(nickname)
                    .build()
        }
    }
}
