/*
 * Wraps one SSHJ client for a single remote host. Callers connect, set username and register
 * password or key methods, then call auth before opening SFTP clients or running commands. exec
 * starts a fresh session for each command and returns its exit status and output. setCommand
 * instead keeps one long-lived session, whose output stream getInputStream exposes. disconnect
 * closes that session and the client on a background thread.
 */
package me.syvavik.ftpbot.data

import android.util.Log

import java.util.concurrent.TimeUnit

import kotlin.concurrent.thread

import net.schmizz.sshj.SSHClient
import net.schmizz.sshj.common.IOUtils
import net.schmizz.sshj.connection.channel.direct.Session
import net.schmizz.sshj.sftp.SFTPClient
import net.schmizz.sshj.transport.verification.PromiscuousVerifier
import net.schmizz.sshj.userauth.method.AuthMethod
import net.schmizz.sshj.userauth.method.AuthPassword
import net.schmizz.sshj.userauth.method.AuthPublickey
import net.schmizz.sshj.userauth.password.PasswordFinder
import net.schmizz.sshj.userauth.password.Resource

class SshConnection {

    companion object {
        /**
         * Seconds that exec waits for a command when no timeout is given.
         */
        const val CMD_DEFAULT_TIMEOUT = 4L
    }

    /**
     * One client is shared by every method, so connect must come before auth, and auth before any
     * session or SFTP client.
     */
    private val ssh = SSHClient()
    /**
     * Entries build up across addAuthMethod calls and are never removed, so calling twice with the
     * same input adds the method twice.
     */
    private val authMethods = ArrayList<AuthMethod>()
    /**
     * Started by setCommand, replaced on each of its calls and closed by disconnect.
     */
    private var activeSession: Session? = null
    var username: String = ""

    init {
        // Accepts any host key
        ssh.addHostKeyVerifier(PromiscuousVerifier())
        // A failure to read known hosts is only logged, so construction does not throw from it.
        try {
            ssh.loadKnownHosts()
        } catch (exc: Throwable) {
            Log.d("SshConnection", "Failed to load known hosts, ${exc.message}")
        }
    }

    /**
     * Uses the library's default SSH port.
     */
    fun connect(host: String) {
        ssh.connect(host)
    }

    fun connect(host: String, port: Int) {
        ssh.connect(host, port)
    }

    fun disconnect() {
        if (isConnected()) {
            // Teardown runs on a new thread, so this returns before the disconnect finishes;
            // nothing happens when not connected.
            thread {
                if (activeSession?.isOpen == true) {
                    activeSession?.close()
                }
                try {
                    ssh.disconnect()
                } catch (exc: Throwable) {
                    Log.d("SshConnection", "Disconnected")
                }
            }
        }
    }

    /**
     * Each call opens a new SFTP channel that the caller must close.
     */
    fun createSftpClient(): SFTPClient = ssh.newSFTPClient()

    fun isConnected() = ssh.isConnected

    /**
     * False until setCommand has started a session.
     */
    fun isSessionOpened() = activeSession?.isOpen ?: false

    fun addAuthMethod(password: String?) {
        // A null or empty password registers nothing.
        if (password == null || password.isEmpty()) {
            return
        }
        authMethods.add(AuthPassword(object : PasswordFinder {
            override fun reqPassword(resource: Resource<*>?) = password.toCharArray()
            override fun shouldRetry(resource: Resource<*>?) = false
        }))
    }

    fun addAuthMethod(keyPath: String?, passphrase: String?) {
        if (keyPath == null || keyPath.isEmpty()) {
            return
        }
        // A null or empty passphrase loads the key as unencrypted.
        if (passphrase == null || passphrase.isEmpty()) {
            authMethods.add(AuthPublickey(ssh.loadKeys(keyPath)))
        } else {
            authMethods.add(AuthPublickey(ssh.loadKeys(keyPath, passphrase)))
        }
    }

    /**
     * Tries the collected methods in the order they were added, using the current username.
     */
    fun auth() = ssh.auth(username, authMethods)

    /**
     * Null until setCommand has started a session.
     */
    fun getInputStream() = activeSession?.inputStream

    fun exec(cmdStr: String): ExecResult = exec(cmdStr, CMD_DEFAULT_TIMEOUT, TimeUnit.SECONDS)

    fun exec(cmdStr: String, timeout: Long, timeUnit: TimeUnit): ExecResult {
        // Each call starts its own session and leaves activeSession untouched.
        val sshSession = ssh.startSession()
        val command = sshSession.exec(cmdStr)
        command.join(timeout, timeUnit)
        // readFully collects all output, and toString decodes it with the platform charset; a
        // command printing "ok" with a newline gives result "ok\n" and exitStatus 0.
        return ExecResult(command.exitStatus, IOUtils.readFully(command.inputStream).toString())
    }

    fun setCommand(cmdStr: String) {
        // The previous session is closed first so only one long-lived session exists, and any
        // close error is only logged.
        try {
            activeSession?.close()
        } catch (exc: Throwable) {
            Log.d("SshConnection", "Error while closing previous session, ${exc.message}")
        }
        activeSession = ssh.startSession()
        val command = activeSession?.exec(cmdStr)
        // Waits up to four seconds regardless of CMD_DEFAULT_TIMEOUT, then leaves the session open
        // so getInputStream can read it.
        command?.join(4, TimeUnit.SECONDS)
    }

    /**
     * Pairs the remote exit code with the full output text.
     */
    data class ExecResult(val exitStatus: Int, val result: String)
}
