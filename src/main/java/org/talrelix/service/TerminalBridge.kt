package org.talrelix.service

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.util.list.ItemRemoveListener
import app.util3.DialogHelper
import org.talrelix.bean.HostBean
import org.talrelix.transport.AbsTransport
import org.talrelix.transport.TransportFactory
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.CharBuffer
import java.nio.charset.CodingErrorAction
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong

/**
 * One terminal session: its transport, and the text it has shown so far in a [ScreenBuffer] (a
 * plain stand-in for a terminal emulator, see there). selectionId is the id of the app's saved
 * host the session was opened from; id is the session's own id, by which a console reattaches.
 */
class TerminalBridge(
        @JvmField val manager: TerminalManager,
        @JvmField val host: HostBean,
        @JvmField val selectionId: Long
) {
    @JvmField
    val id: Long = nextId.incrementAndGet()

    var disconnectListener: BridgeDisconnectedListener? = null

    @JvmField
    val uiHelper = UiHelper()

    /** Keeps as many lines as the terminal appearance settings' buffer size. */
    @JvmField
    val buffer = ScreenBuffer(DialogHelper.getIntPreference(manager, "consoleBufferSize", 1000))

    var columns = 80
    var rows = 24

    @Volatile
    var transport: AbsTransport? = null
        private set

    @Volatile
    var disconnected = false
        private set

    private val mainHandler = Handler(Looper.getMainLooper())
    private val writer = Executors.newSingleThreadExecutor()

    /** Connects on a thread of its own, then relays the transport's output into the buffer. */
    fun startConnection(extras: Bundle?) {
        val t = TransportFactory.getTransport(host.protocol)
        t.host = host
        t.bridge = this
        t.manager = manager
        t.extras = extras
        transport = t
        disconnected = false
        Thread({ relay(t, extras?.getString("command")) }, "Relay " + host.nickname).start()
    }

    private fun relay(t: AbsTransport, command: String?) {
        try {
            t.connect()
        } catch (e: Exception) {
            Log.d(TAG, "Connection to " + host.nickname + " failed", e)
            output("\r\n" + (e.message ?: e.toString()) + "\r\n")
            dispatchDisconnect(true, null, 0)
            return
        }
        if (!command.isNullOrEmpty()) {
            write(command)
        }
        val decoder = Charsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPLACE)
                .onUnmappableCharacter(CodingErrorAction.REPLACE)
        val bytes = ByteBuffer.allocate(BUFFER_SIZE)
        val chars = CharBuffer.allocate(BUFFER_SIZE)
        try {
            while (true) {
                val n = t.read(bytes.array(), bytes.position(), bytes.remaining())
                if (n < 0) break
                bytes.position(bytes.position() + n)
                bytes.flip()
                decoder.decode(bytes, chars, false)
                // an incomplete UTF-8 sequence stays in bytes for the next read
                bytes.compact()
                chars.flip()
                output(chars)
                chars.clear()
            }
        } catch (e: IOException) {
            Log.d(TAG, "Reading from " + host.nickname + " stopped: " + e.message)
        }
        if (transport === t && !disconnected) {
            dispatchDisconnect(true, null, 0)
        }
    }

    private fun output(text: CharSequence) {
        buffer.append(text)
        uiHelper.notifyChanged()
    }

    /** Sends what the user typed; a closed session ignores it. */
    fun write(text: String) {
        val t = transport ?: return
        if (disconnected) return
        writer.execute {
            try {
                t.write(text.toByteArray(Charsets.UTF_8))
            } catch (e: IOException) {
                Log.d(TAG, "Write to " + host.nickname + " failed: " + e.message)
            }
        }
    }

    fun isUsingNetwork(): Boolean {
        return transport?.usesNetwork() ?: (host.protocol != "local")
    }

    fun isConnected(): Boolean = !disconnected && transport?.isConnected() == true

    /**
     * Closes the transport. With immediate the session ends: the service drops it and the list
     * row at position is removed through cb. Without immediate (the network went away) a network
     * session waits in the service for a reconnect.
     */
    fun dispatchDisconnect(immediate: Boolean, cb: ItemRemoveListener?, position: Int) {
        val t = transport
        val wasDisconnected = disconnected
        disconnected = true
        if (t != null && !wasDisconnected) {
            Thread { t.close() }.start()
        }
        if (!immediate && isUsingNetwork()) {
            if (!wasDisconnected) output("\r\n[" + CONNECTION_LOST + "]\r\n")
            manager.requestReconnect(this)
            return
        }
        if (!wasDisconnected) output("\r\n[" + DISCONNECTED + "]\r\n")
        // Posted, so a bridge that fails while openBridge still runs is dropped after it was added.
        mainHandler.post {
            disconnectListener?.onDisconnected(this)
            cb?.removeTerminal(position)
            uiHelper.notifyChanged()
        }
    }

    /** The console's handler, told by message MSG_CHANGED that the buffer or state changed. */
    class UiHelper {
        @Volatile
        var handler: Handler? = null

        fun notifyChanged() {
            handler?.sendEmptyMessage(MSG_CHANGED)
        }
    }

    companion object {
        private const val TAG = "CB.TerminalBridge"
        private const val BUFFER_SIZE = 8192
        const val MSG_CHANGED = 1
        const val CONNECTION_LOST = "connection lost"
        const val DISCONNECTED = "disconnected"
        private val nextId = AtomicLong()
    }
}
