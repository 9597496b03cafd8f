package org.talrelix.transport

import android.net.Uri
import android.os.Bundle
import org.talrelix.bean.HostBean
import org.talrelix.service.TerminalBridge
import org.talrelix.service.TerminalManager
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * A byte stream to a shell: SSH, Telnet or a local process. The bridge calls connect on its own
 * thread, then reads until read returns -1.
 */
abstract class AbsTransport {
    lateinit var host: HostBean
    lateinit var bridge: TerminalBridge
    lateinit var manager: TerminalManager
    var extras: Bundle? = null

    /** Opens the stream; throws with a message the console shows when that fails. */
    @Throws(IOException::class)
    abstract fun connect()

    /** The shell's output and input, which connect opens. */
    protected var input: InputStream? = null
    protected var output: OutputStream? = null

    /** Reads at most len bytes into buffer at start; -1 when the other side closed. */
    @Throws(IOException::class)
    fun read(buffer: ByteArray, start: Int, len: Int): Int {
        return input?.read(buffer, start, len) ?: -1
    }

    @Throws(IOException::class)
    fun write(bytes: ByteArray) {
        val out = output ?: return
        out.write(bytes)
        out.flush()
    }

    abstract fun close()

    abstract fun isConnected(): Boolean

    abstract fun usesNetwork(): Boolean

    abstract fun createHost(uri: Uri): HostBean
}
