package org.talrelix.transport

import android.net.Uri
import org.talrelix.bean.HostBean
import java.io.IOException

/** A shell process on the device itself. */
class Local : AbsTransport() {
    private var process: Process? = null

    @Throws(IOException::class)
    override fun connect() {
        val p = ProcessBuilder("sh").redirectErrorStream(true).start()
        process = p
        input = p.inputStream
        output = p.outputStream
    }

    override fun close() {
        process?.destroy()
    }

    // exitValue throws while the process still runs.
    override fun isConnected(): Boolean {
        val p = process ?: return false
        return try {
            p.exitValue()
            false
        } catch (e: IllegalThreadStateException) {
            true
        }
    }

    override fun usesNetwork(): Boolean = false

    override fun createHost(uri: Uri): HostBean {
        val host = HostBean()
        host.protocol = PROTOCOL
        host.hostname = "localhost"
        host.port = 0
        host.nickname = if (uri.fragment.isNullOrEmpty()) PROTOCOL else uri.fragment!!
        return host
    }

    companion object {
        private const val PROTOCOL = "local"

        @JvmStatic
        fun getProtocolName(): String = PROTOCOL

        @JvmStatic
        fun getUri(input: String?): Uri {
            return Uri.Builder().scheme(PROTOCOL).encodedOpaquePart("").fragment(input ?: "").build()
        }
    }
}
