/*
 * Gives file-manager operations on a remote host by joining an SshConnection, used for connecting,
 * authenticating and running commands, with an sshj StatefulSFTPClient used for file work. Call
 * connect, then auth, then initSftpClient, because every SFTP method reads the lateinit sftp
 * field. Downloads go through receive and uploads through send; each builds a StreamTransfer,
 * takes its progress listener from transferListener and stores the transfer so the interrupt
 * methods can cancel it. chown and chgrp either run shell commands over exec or call SFTP setattr,
 * depending on execEnabled. getUsers and getGroups read account names through exec.
 */
package me.syvavik.ftpbot.data

import android.net.Uri
import android.util.Log

import net.schmizz.sshj.sftp.FileAttributes
import net.schmizz.sshj.sftp.FileMode
import net.schmizz.sshj.sftp.OpenMode
import net.schmizz.sshj.sftp.RemoteResourceFilter
import net.schmizz.sshj.sftp.StatefulSFTPClient
import net.schmizz.sshj.userauth.UserAuthException

import app.sftp.FileTransferSink
import app.sftp.RemoteFolder
import app.sftp.StreamTransfer
import app.sftp.group
import app.sftp.owner
import app.transfer.listener.DocumentProvider

import app.util3.LogBuffer
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream

import java.io.IOException
import java.util.concurrent.TimeUnit

class SftpConnection() {

    /**
     * Owns the SSH session; connecting, authentication, command execution and creation of the SFTP
     * client are all delegated to it.
     */
    private val ssh = SshConnection()
    /**
     * When true, chown and chgrp run shell commands, which accept names and -R; when false they go
     * through SFTP setattr, which needs numeric IDs and never recurses.
     */
    var execEnabled = false
    /**
     * Read on every ls call, so changing it affects the next listing.
     */
    var shouldShowHidden = false

    /**
     * Set only by initSftpClient; any use before that throws UninitializedPropertyAccessException,
     * except in disconnect, which checks for this case.
     */
    private lateinit var sftp: StatefulSFTPClient
    /**
     * Read when each transfer starts; when it is null, the transfer gets
     * StreamTransfer.NoOpProgressListener.
     */
    private var transferListener: FileTransferSink? = null
    // The running download or upload, so interruptDownloading/interruptUploading can cancel it.
    private var download: StreamTransfer? = null
    private var upload: StreamTransfer? = null

    /**
     * Not stored here: reads and writes go straight to the SSH connection.
     */
    var username: String
        get() = ssh.username
        set(value) {
            ssh.username = value
        }

    fun addAuthMethod(method: String?) = ssh.addAuthMethod(method)

    @Throws(IOException::class)
    fun addAuthMethod(username: String?, password: String?) =
        ssh.addAuthMethod(username, password)

    @Throws(UserAuthException::class)
    fun auth() = ssh.auth()

    fun cd(path: String) = sftp.cd(path)

    /**
     * In exec mode the group may be a name, for example "staff", and success means exit status 0;
     * in SFTP mode "staff" fails to parse and returns Result(false, ...) with no request sent. In
     * exec mode errorMsg is filled even on success.
     */
    fun chgrp(group: String, filename: String, recursive: Boolean): Result {

        val result: Boolean
        val errorMsg: String

        if (execEnabled) {
            val recursiveFlag = if (recursive) " -R" else ""
            // The path is built from the SFTP working directory because the shell does not share
            // it: with pwd "/home/u" and filename "a b" the command gets '/home/u/a b'.
            val fullPath = "${pwd()}/$filename"
            val execResult = exec("chgrp$recursiveFlag ${shellQuote(group)} ${shellQuote(fullPath)}")
            result = execResult.exitStatus == EXEC_OK_STATUS
            errorMsg = "exit status = ${execResult.exitStatus}"
        } else {
            // The file is stat'ed before the ID is parsed, so a missing file throws even when the
            // ID is also malformed.
            val attrs = sftp.stat(filename)
            val gid = try {
                group.toInt()
            } catch (e: Throwable) {
                Log.e(TAG, "chgrp error: incorrect format of owner ID")
                return Result(false, "incorrect format of owner ID")
            }
            // false makes setAttributes replace the gid and keep the existing uid.
            val setResult = setAttributes(attrs, gid, filename, false)
            result = setResult.success
            errorMsg = setResult.errorMsg
        }

        return Result(result, errorMsg)
    }

    fun chmod(permissions: Int, filename: String) = sftp.chmod(filename, permissions)

    /**
     * Works the same way as chgrp, but with the owner and the uid.
     */
    fun chown(owner: String, filename: String, recursive: Boolean): Result {

        val result: Boolean
        val errorMsg: String

        if (execEnabled) {
            val recursiveFlag = if (recursive) " -R" else ""
            val fullPath = "${pwd()}/$filename"
            val execResult = exec("chown$recursiveFlag ${shellQuote(owner)} ${shellQuote(fullPath)}")
            result = execResult.exitStatus == EXEC_OK_STATUS
            errorMsg = "exit status = ${execResult.exitStatus}"
        } else {
            val attrs = sftp.stat(filename)
            val uid = try {
                owner.toInt()
            } catch (e: Throwable) {
                Log.e(TAG, "chown error: Incorrect format of owner ID")
                return Result(false, "Incorrect format of owner ID")
            }
            val setResult = setAttributes(attrs, uid, filename, true)
            result = setResult.success
            errorMsg = setResult.errorMsg
        }

        return Result(result, errorMsg)
    }

    fun connect(host: String) = ssh.connect(host)

    fun connect(host: String, port: Int) = ssh.connect(host, port)

    fun disconnect() {
        // sftp is closed before the SSH session it runs over, and the check lets disconnect run
        // even if initSftpClient never did.
        if (this::sftp.isInitialized) sftp.close()
        ssh.disconnect()
    }

    /** Downloads into destName, or into a file of the remote name when destName is a folder. */
    fun download(srcName: String, destName: String) {
        var dest = File(destName)
        // Example: destName "/sdcard/dl" is a folder and srcName "logs/a.txt", so the file written
        // is "/sdcard/dl/a.txt"; otherwise FileOutputStream creates or truncates destName itself.
        if (dest.isDirectory) dest = File(dest, srcName.substringAfterLast('/'))
        FileOutputStream(dest).use { receive(srcName, it) }
    }

    /**
     * Downloads into the folder tree destUri, as destName or, when that is null, under the remote
     * name; a file of that name is overwritten.
     */
    fun download(srcName: String, destUri: Uri, destName: String?, provider: DocumentProvider) {
        val tree = provider.getDocumentFileTree(destUri) ?: throw IOException("Couldn't open dir $destUri")
        val name = destName ?: srcName.substringAfterLast('/')
        // An existing entry of that name is looked up first and reused, so no second file with the
        // same name is created.
        val target = tree.findFile(name) ?: tree.createFile("application/octet-stream", name)
            ?: throw IOException("Couldn't create file with name $name")
        val out = provider.openOutputStream(target.uri) ?: throw IOException("Couldn't open $name")
        out.use { receive(srcName, it) }
    }

    /**
     * Returns the count from StreamTransfer.transfer; the remote handle is closed by use, and the
     * remote length serves both as totalBytes and as the size given to the listener.
     */
    private fun receive(srcName: String, out: OutputStream): Long {
        sftp.open(srcName).use { remote ->
            val size = remote.length()
            val transfer = StreamTransfer(remote.RemoteFileInputStream(), out)
            transfer.bufferSize = BUFFER_SIZE
            transfer.flushEachWrite = false
            transfer.totalBytes = size
            transfer.listener = transferListener?.file(srcName.substringAfterLast('/'), size)
                ?: StreamTransfer.NoOpProgressListener
            // Stored before the blocking transfer call, so interruptDownloading from another
            // thread can reach it while it runs.
            download = transfer
            return transfer.transfer()
        }
    }

    /** Uploads to destName, or into it under the local name when it is empty, ends in "/" or is a folder. Returns -1 when cancelled. */
    private fun send(input: InputStream, name: String, size: Long, destName: String): Long {
        // Examples with name "a.txt": destName "" gives "a.txt"; "up/" gives "up/a.txt"; "up" that
        // is a remote folder gives "up/a.txt"; "up" that is not gives "up". statExistence is only
        // called when the first two checks fail.
        val dest = if (destName.isEmpty() || destName.endsWith("/") || sftp.statExistence(destName)?.type == FileMode.Type.DIRECTORY)
            (if (destName.isEmpty() || destName.endsWith("/")) destName else "$destName/") + name
        else destName
        // TRUNC makes a shorter upload replace all old content of an existing file.
        sftp.open(dest, java.util.EnumSet.of(OpenMode.WRITE, OpenMode.CREAT, OpenMode.TRUNC)).use { remote ->
            val out = remote.RemoteFileOutputStream()
            val transfer = StreamTransfer(input, out)
            transfer.bufferSize = BUFFER_SIZE
            transfer.flushEachWrite = false
            transfer.listener = transferListener?.file(name, size) ?: StreamTransfer.NoOpProgressListener
            upload = transfer
            val result = transfer.transfer()
            // The stream is closed inside use, before the remote handle itself is closed.
            out.close()
            return result
        }
    }

    /** The session log shown to the user; each exec command is written to it. */
    var userLogBuffer: LogBuffer? = null

    /**
     * Only this overload writes the command to userLogBuffer; the timeout overload below does not.
     * chown, chgrp, getUsers and getGroups all come through here.
     */
    fun exec(cmdStr: String): SshConnection.ExecResult {
        userLogBuffer?.appendLine("EXEC $cmdStr")
        return ssh.exec(cmdStr)
    }

    fun exec(
        cmdStr: String,
        outputTimeout: Long,
        timeUnit: TimeUnit
    ): SshConnection.ExecResult = ssh.exec(
        cmdStr,
        outputTimeout,
        timeUnit
    )

    fun exists(path: String): Boolean = sftp.statExistence(path) != null

    /**
     * Examples: "docs/a.txt" lists "docs" looking for "a.txt", while "a.txt" lists "."; first()
     * throws NoSuchElementException when no entry matches.
     */
    fun getFile(path: String): SshjFile {
        var fileName = path
        val separatorIndex = path.lastIndexOf("/")
        val dirName: String
        if (separatorIndex == -1) {
            dirName = "."
        } else {
            dirName = path.substring(0, separatorIndex)
            fileName = path.substring(separatorIndex + 1)
        }

        val filter = RemoteResourceFilter { resource -> resource != null && resource.name == fileName }
        val fileInfo = sftp.ls(dirName, filter).first()

        // The owner and group fall back to the numeric uid and gid when the server sends no names.
        // Plain sshj gives no owner or group names, so the numeric uid and gid are shown.
        val owner = fileInfo.attributes.uid.toString()
        val group = fileInfo.attributes.gid.toString()
        val permissions = permissionString(fileInfo.attributes)

        return SshjFile(fileInfo, owner, group, permissions)
    }

    /**
     * Takes the first colon-separated field of each /etc/group line; empty lines, such as the one
     * after a trailing newline, are dropped, and a non-zero exit gives null.
     */
    fun getGroups(): List<String>? {
        val result = exec(GET_GROUPS_EXEC_COMMAND)
        if (result.exitStatus != 0) return null
        return result.result.split("\n").filter { it.isNotEmpty() }
    }

    fun getTransferListener(): FileTransferSink? = transferListener

    fun getUsers(): List<String>? {
        val result = exec(GET_USERS_EXEC_COMMAND)
        if (result.exitStatus != 0) return null
        return result.result.split("\n").filter { it.isNotEmpty() }
    }

    @Throws(IOException::class)
    fun initSftpClient() {
        // Must run after the session is set up and before any method that uses sftp.
        sftp = StatefulSFTPClient(ssh.createSftpClient().sftpEngine)
    }

    fun interruptDownloading() {
        // Only the most recently started download is marked; nothing happens if no download has
        // started.
        download?.cancelled = true
    }

    fun interruptUploading() {
        upload?.cancelled = true
    }

    fun isConnected(): Boolean = ssh.isConnected()

    fun ls(): List<SshjFile> = ls("")

    /**
     * An empty path lists the SFTP working directory, which is copied into the folder on each
     * call; a null filter keeps every entry.
     */
    fun ls(path: String): List<SshjFile> {
        // Hidden entries (dot files) are filtered out unless requested
        val filter: RemoteResourceFilter? =
            if (shouldShowHidden)
                null
            else
                RemoteResourceFilter { resource -> resource != null && !resource.name.startsWith(".") }

        // RemoteFolder reads the server's long names, so owner and group come as names.
        val folder = RemoteFolder(sftp.sftpEngine)
        folder.path = sftp.pwd()
        val fileList =
            if (path.isEmpty())
                folder.list(folder.path, filter)
            else
                folder.list(path, filter)

        return fileList.map { fileInfo ->
            val owner = fileInfo.attributes.let { it.owner.ifEmpty { it.uid.toString() } }
            val group = fileInfo.attributes.let { it.group.ifEmpty { it.gid.toString() } }
            val permissions = permissionString(fileInfo.attributes)

            SshjFile(fileInfo, owner, group, permissions)
        }
    }

    fun mkdir(dirName: String) = sftp.mkdir(dirName)

    fun mv(oldName: String, newName: String) = sftp.rename(oldName, newName)

    fun pwd(): String = sftp.pwd()

    fun rm(fileName: String) = sftp.rm(fileName)

    fun rmdir(dirName: String) = sftp.rmdir(dirName)

    fun setTransferListener(listener: FileTransferSink?) {
        transferListener = listener
    }

    /** Returns the bytes sent, or -1 when cancelled. */
    fun upload(srcUri: Uri, destName: String, provider: DocumentProvider): Long {
        val document = provider.getDocumentFile(srcUri) ?: throw IOException("No such file")
        val input = provider.openInputStream(srcUri) ?: throw IOException("Couldn't open ${document.name}")
        // The file name comes from the document, or else from the last segment of destName; the
        // document length goes to the listener as the size.
        return input.use { send(it, document.name ?: destName.substringAfterLast('/'), document.length(), destName) }
    }

    fun upload(srcName: String, destName: String) {
        val file = File(srcName)
        // The byte count from send is not returned here.
        FileInputStream(file).use { send(it, file.name, file.length(), destName) }
    }

    // "-rwxr-xr-x" style text of the type and permission bits
    private fun permissionString(attributes: FileAttributes): String {
        // Only folders and symlinks get their own letter; every other type shows '-'. Example: a
        // folder with mask 0750 gives "drwxr-x---".
        val type = when (attributes.mode.type) {
            FileMode.Type.DIRECTORY -> 'd'
            FileMode.Type.SYMLINK -> 'l'
            else -> '-'
        }
        val bits = attributes.mode.permissionsMask
        val letters = "rwxrwxrwx"
        return type + letters.indices.joinToString("") { i ->
            if (bits and (1 shl (8 - i)) != 0) letters[i].toString() else "-"
        }
    }

    // Wraps a value in single quotes for the remote shell, escaping embedded quotes
    private fun shellQuote(value: String): String = "'" + value.replace("'", "'\\''") + "'"

    private fun setAttributes(
        attributes: FileAttributes,
        id: Int,
        path: String,
        isUser: Boolean
    ): Result {
        // Only one ID changes; the other is taken from the attributes that were stat'ed.
        val uid = if (isUser) id else attributes.uid
        val gid = if (isUser) attributes.gid else id

        // Only uid and gid are set in the builder, so the request carries no size, permission or
        // time changes.
        val newAttributes = FileAttributes.Builder()
            .withUIDGID(uid, gid)
            .build()

        var result = true
        var errorMsg = ""

        try {
            sftp.setattr(path, newAttributes)
        } catch (e: Throwable) {
            result = false
            errorMsg =
                if (isUser)
                    "Error occurred while setting the owner id"
                else
                    "Error occurred while setting the group id"
        }

        return Result(result, errorMsg)
    }

    data class Result(val success: Boolean, val errorMsg: String)

    companion object {
        private const val TAG = "SftpConnection"
        /**
         * 32 KiB buffer shared by downloads and uploads.
         */
        private const val BUFFER_SIZE = 32768
        private const val EXEC_OK_STATUS = 0

        private const val CHOWN_ERROR_MESSAGE = "Error occurred while setting the owner id"
        private const val CHGRP_ERROR_MESSAGE = "Error occurred while setting the group id"

        /**
         * Lists the first colon-separated field of each /etc/passwd line, which is the user name.
         */
        private const val GET_USERS_EXEC_COMMAND = "cut -d: -f1 /etc/passwd"
        private const val GET_GROUPS_EXEC_COMMAND = "cut -d: -f1 /etc/group"
    }
}
