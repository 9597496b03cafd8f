package org.talrelix.transport

import android.net.Uri
import android.util.Log
import app.billing.Credentials2
import com.trilead.ssh2.Connection
import com.trilead.ssh2.InteractiveCallback
import com.trilead.ssh2.Session
import org.talrelix.bean.HostBean
import java.io.File
import java.io.IOException
import java.util.regex.Pattern

/**
 * SSH shell through sshlib (com.trilead.ssh2). Authentication, in this order: the identity's key
 * (extra key_info), the key file (extra key_path, passphrase key_password), the keys the service
 * holds in memory, then the password (extra password) by password or keyboard-interactive.
 */
class SSH : AbsTransport() {
    private var connection: Connection? = null
    private var session: Session? = null

    @Volatile
    private var connected = false

    @Throws(IOException::class)
    override fun connect() {
        val conn = Connection(host.hostname, host.port)
        connection = conn
        conn.connect()
        val user = host.username ?: ""
        if (!authenticate(conn, user)) {
            conn.close()
            throw IOException(AUTH_FAILED)
        }
        val sess = conn.openSession()
        session = sess
        sess.requestPTY("vt100", bridge.columns, bridge.rows, 0, 0, null)
        sess.startShell()
        output = sess.stdin
        input = sess.stdout
        connected = true
    }

    private fun authenticate(conn: Connection, user: String): Boolean {
        val extras = extras
        val identity = extras?.getSerializable("key_info") as? Credentials2
        if (identity != null && identity.privatePart.isNotEmpty()) {
            if (tryAuth { conn.authenticateWithPublicKey(user, identity.privatePart.toCharArray(), identity.passPhrase.ifEmpty { null }) })
                return true
        }
        val keyPath = extras?.getString("key_path")
        if (!keyPath.isNullOrEmpty() && File(keyPath).exists()) {
            if (tryAuth { conn.authenticateWithPublicKey(user, File(keyPath), extras.getString("key_password")) })
                return true
        }
        for (holder in manager.keyHolders.values) {
            val pair = holder.pair ?: continue
            if (tryAuth { conn.authenticateWithPublicKey(user, pair) })
                return true
        }
        val password = extras?.getString("password")
        if (password != null) {
            if (conn.isAuthMethodAvailable(user, "password") && tryAuth { conn.authenticateWithPassword(user, password) })
                return true
            if (conn.isAuthMethodAvailable(user, "keyboard-interactive") &&
                    tryAuth { conn.authenticateWithKeyboardInteractive(user, PasswordCallback(password)) })
                return true
        }
        return conn.isAuthenticationComplete
    }

    // A key the server refuses, or one that can't be read, lets the next method be tried.
    private inline fun tryAuth(attempt: () -> Boolean): Boolean {
        return try {
            attempt()
        } catch (e: IOException) {
            Log.d(TAG, "Authentication attempt failed: " + e.message)
            false
        }
    }

    /** Answers every keyboard-interactive prompt that hides its echo with the password. */
    private class PasswordCallback(private val password: String) : InteractiveCallback {
        override fun replyToChallenge(name: String?, instruction: String?, numPrompts: Int,
                                      prompt: Array<out String>?, echo: BooleanArray?): Array<String> {
            return Array(numPrompts) { i -> if (echo != null && echo[i]) "" else password }
        }
    }

    override fun close() {
        connected = false
        session?.close()
        connection?.close()
    }

    override fun isConnected(): Boolean = connected

    override fun usesNetwork(): Boolean = true

    override fun createHost(uri: Uri): HostBean {
        val host = HostBean()
        host.protocol = PROTOCOL
        host.username = uri.userInfo
        host.hostname = uri.host
        host.port = if (uri.port > 0) uri.port else DEFAULT_PORT
        host.nickname = uri.fragment ?: String.format("%s@%s:%d", host.username, host.hostname, host.port)
        return host
    }

    companion object {
        private const val TAG = "CB.SSH"
        private const val PROTOCOL = "ssh"
        private const val DEFAULT_PORT = 22
        const val AUTH_FAILED = "Authentication failed"

        /** user@host or user@host:port */
        @JvmField
        val hostmask: Pattern = Pattern.compile("^(.+)@([0-9a-z.-]+|\\[[a-f:0-9]+\\])(:(\\d+))?$", Pattern.CASE_INSENSITIVE)

        @JvmStatic
        fun getProtocolName(): String = PROTOCOL

        @JvmStatic
        fun formatUrl(username: String?, hostname: String?, port: Int): Uri {
            val nickname = String.format("%s@%s:%d", username, hostname, port)
            return Uri.Builder().scheme(PROTOCOL)
                    .encodedAuthority(Uri.encode(username) + "@" + hostname + ":" + port)
                    .fragment(nickname)
                    .build()
        }
    }
}
