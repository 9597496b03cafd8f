/*
 * Wraps a Trilead SSH connection in four steps. connect opens the link, and authenticate opens a
 * session on the first method the server accepts. exec runs one command in a new session,
 * returning its output and exit status. close releases the session streams and the connection.
 * Credentials are stored beforehand through setPassword and setKeyAuth, and username must be
 * non-blank before authenticate. sessionClosed records whether input, out and sess still need
 * closing.
 */
package app.ssh

import app.sftp.StreamTransfer
import com.trilead.ssh2.Connection
import com.trilead.ssh2.InteractiveCallback
import com.trilead.ssh2.Session
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

class SshSession : Closeable {
    lateinit var conn: Connection
    lateinit var sess: Session;
    lateinit var input: InputStream
    lateinit var out: OutputStream
    @JvmField
    var password: String? = null
    var privateKeyPath: String? = null
    var publicKeyPath: String? = null
    var passphrase: String? = null
    var username: String = ""
    /**
     * Set false only when openSessionStreams succeeds; exec sets it back to true after closing its
     * own session.
     */
    var sessionClosed = true
    val interactiveCallback: InteractiveCallback = KeyboardAuthCallback(this)

    data class ExecResult(@JvmField val exitStatus: Int, @JvmField val result: String)

    /**
     * Each call opens a new session and replaces sess, input and out with its streams.
     */
    private fun openSessionStreams() {
        sess = conn.openSession()
        try {
            this.input = sess.stdout
            // stdin is buffered with 2048 bytes, so writes reach the channel only on flush or
            // close.
            this.out = sess.stdin.buffered(2048)
            sessionClosed = false
        } catch (e: NullPointerException) {
            throw IOException("There is a problem with the streams of the underlying channel.")
        }
    }

    /**
     * A null or empty password is ignored and any earlier value is kept.
     */
    fun setPassword(password: String?) {
        if (password.isNullOrEmpty()) {
            return
        }
        this.password = password
    }

    /**
     * All three key fields are replaced only when a private key path is given; passphrase and
     * public key path may still be null.
     */
    fun setKeyAuth(privateKeyPath: String?, passphrase: String?, publicKeyPath: String?) {
        if (privateKeyPath.isNullOrEmpty()) {
            return
        }
        this.privateKeyPath = privateKeyPath
        this.passphrase = passphrase
        this.publicKeyPath = publicKeyPath
    }

    @Throws(IOException::class)
    fun connect(host: String, port: Int) {
        conn = com.trilead.ssh2.Connection(host, port)
        conn.run {
            synchronized(this) {
                connect(null, 0, 0)
            }
        }
    }

    fun authenticateWithKey(): Boolean {
        val publicKeyPathFile = publicKeyPath?.let {
            File(it)
        }
        // require throws IllegalArgumentException for a missing path, which authenticate catches
        // and records.
        require(!privateKeyPath.isNullOrBlank())
        val privateKey: File = File(privateKeyPath!!)
        val passPhrase: String? = passphrase
        val authentication = conn.isAuthMethodAvailable(username, "publickey")
        if (authentication == false) {
            throw IOException("Authentication method 'publickey' not supported by the server at this stage.")
        }
        return conn.authenticateWithPublicKey(username, privateKey, passPhrase)
    }

    @Throws(IOException::class)
    fun authenticate() {
        if (username.isBlank()) throw IllegalArgumentException("Username is not set.")
        // Holds the most recent failure; only that one is rethrown if every method fails.
        var e: Exception? = null

        try {
            // Succeeds when the server demands no credentials, and then no stored credential is
            // used.
            val authentication = conn!!.authenticateWithNone(username)
            if (authentication) {
                openSessionStreams()
                return
            }
        } catch (e1: Exception) {
            e = e1
        }
        // With neither password nor key path set, this throws before keyboard-interactive is ever
        // tried.
        if (password.isNullOrBlank() && privateKeyPath.isNullOrBlank()) {
            throw IllegalArgumentException("No one of authorization method is given.")
        }
        if (!privateKeyPath.isNullOrBlank()) {
            try {
                if (authenticateWithKey()) {
                    openSessionStreams()
                    return
                }
            } catch (e2: IllegalArgumentException) {
                e = e2
            } catch (e2: IOException) {
                e = e2
            }
        }
        val password1 = password
        if (password1 != null && password1.isNotBlank()) {
            try {
                val authentication = conn!!.isAuthMethodAvailable(username, "password")
                if (authentication == false) {
                    throw IOException("Authentication method 'password' not supported by the server at this stage.")
                }
                if (conn!!.authenticateWithPassword(username, password)) {
                    openSessionStreams()
                    return
                }
            } catch (e2: IOException) {
                e = e2
            }
        }
        // Keyboard-interactive is the last attempt and runs whatever the earlier methods returned.
        try {
            val authentication = conn!!.authenticateWithKeyboardInteractive(username, interactiveCallback)
            if (authentication) {
                openSessionStreams()
                return
            }
        } catch (e2: Exception) {
            e = e2
        }
        // When every method returned false without error, e stays null and the generic failure
        // below is thrown.
        if (e != null) {
            throw e
        }
        // Every method was refused without an error: report it instead of leaving an unsigned connection.
        throw RuntimeException("USERAUTH fail")
    }

    @Throws(IOException::class)
    fun exec(cmdStr:String, timeOutMillis: Long): ExecResult {
        var result: String = ""
        openSessionStreams()
        ByteArrayOutputStream(bufLength).use { strAnswerStream ->
            try {
                sess.execCommand(cmdStr)
                val fromTime = System.currentTimeMillis()
                // Available output is read at once; otherwise the loop sleeps 100 ms. For example,
                // a 5000 ms timeout allows about 50 idle sleeps.
                while (sess.exitStatus == null && System.currentTimeMillis() < fromTime + timeOutMillis) {
                    val avail = input.available()
                    if (avail > 0) {
                        // Each read is capped at bufLength bytes.
                        val buf = ByteArray(minOf(avail, bufLength))
                        val n = input.read(buf)
                        if (n > 0) strAnswerStream.write(buf, 0, n)
                        continue
                    }
                    try {
                        Thread.sleep(100)
                    } catch (e: InterruptedException) {
                    }
                }
                if (sess.exitStatus == null) {
                    throw IOException("Timeout expired")
                }
                // After exit, the remaining output is copied in bufLength chunks with a single
                // flush at the end.
                val aggregate = StreamTransfer(input, strAnswerStream)
                aggregate.bufferSize = bufLength
                aggregate.flushEachWrite = false
                result = if (aggregate.transfer() != -1L)
                    strAnswerStream.toString()
                else
                    ""
            } catch (e: IOException) {
                // The timeout is recognised by its message and rethrown. Any other IOException
                // becomes the result text.
                if (e.message == "Timeout expired") {
                    throw e
                }
                result = e.message ?: e.toString()
            }
        }

        // Without an exit status, non-empty output such as a captured error message is reported
        // with status -1.
        val eStat = sess.exitStatus
        val execResult = if(eStat == null) {
            if(result.isEmpty()) {
                ExecResult(sess.exitStatus,result)
            } else {
                ExecResult(-1,result)
            }
        } else {
            ExecResult(eStat,result)
        }
        // Marking the session closed first means a later close() touches only the connection.
        // Errors while closing the streams are ignored.
        sessionClosed = true
        try {
            out.close()
            input.close()
        } catch (ignored: Exception) {

        }
        sess.close()
        return execResult
    }

    override fun close() {
       // Streams and session are closed only while a session is open; the connection is always
       // closed.
       if(!sessionClosed) {
           input.close()
           out.close()
           sess.close()
       }
       conn.close()
    }

    companion object {
        /**
         * Used both as the output buffer's initial capacity and as the chunk size for reads.
         */
        private const val bufLength = 32368
    }
}
