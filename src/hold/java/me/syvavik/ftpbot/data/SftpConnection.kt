package me.syvavik.ftpbot.data

import android.content.Context
import android.net.Uri
import android.util.Log

import net.schmizz.sshj.sftp.FileAttributes
import net.schmizz.sshj.sftp.RemoteResourceFilter
import net.schmizz.sshj.sftp.StatefulSFTPClient
import net.schmizz.sshj.userauth.UserAuthException
import net.schmizz.sshj.xfer.TransferListener

import java.io.IOException
import java.util.concurrent.TimeUnit

class SftpConnection() {

    private val ssh = SshConnection()
    var execEnabled = false
    var shouldShowHidden = false

    private lateinit var sftp: StatefulSFTPClient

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

    fun chgrp(group: String, filename: String, recursive: Boolean): Result {

        val result: Boolean
        val errorMsg: String

        if (execEnabled) {
            val recursiveFlag = if (recursive) " -R" else ""
            val fullPath = "${pwd()}/$filename"
            // On the shell path the group is passed as a name or number, and the command uses an
            // absolute path built from pwd(). On the SFTP path only a numeric gid is accepted.
            val execResult = exec("chgrp$recursiveFlag ${shellQuote(group)} ${shellQuote(fullPath)}")
            result = execResult.exitStatus == EXEC_OK_STATUS
            errorMsg = "exit status = ${execResult.exitStatus}"
        } else {
            // The stat comes before the numeric check, so a missing file throws here even when the
            // group text is bad.
            val attrs = sftp.stat(filename)
            val gid = try {
                group.toInt()
            } catch (e: Throwable) {
                Log.e(TAG, "chgrp error: incorrect format of owner ID")
                return Result(false, "incorrect format of owner ID")
            }
            val setResult = setAttributes(attrs, gid, filename, false)
            result = setResult.success
            errorMsg = setResult.errorMsg
        }

        return Result(result, errorMsg)
    }

    fun chmod(permissions: Int, filename: String) = sftp.chmod(filename, permissions)

    fun chown(owner: String, filename: String, recursive: Boolean): Result {

        val result: Boolean
        val errorMsg: String

        if (execEnabled) {
            val recursiveFlag = if (recursive) " -R" else ""
            // The file name is joined to pwd() with "/", so it is expected to be relative to the
            // current remote directory.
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
        // sftp is only set by initSftpClient(), so it may still be uninitialised when disconnect()
        // runs. Any other member that uses sftp before initSftpClient() throws
        // UninitializedPropertyAccessException.
        if (this::sftp.isInitialized) sftp.close()
        ssh.disconnect()
    }

    fun download(srcName: String, destName: String) {
        sftp.get(srcName, destName)
    }

    fun download(srcName: String, destUri: Uri, mode: String?, context: Context) {
        sftp.get(srcName, destUri, mode, context)
    }

    fun exec(cmdStr: String): SshConnection.ExecResult = ssh.exec(cmdStr)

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

    fun getFile(path: String): SshjFile {
        var fileName = path
        val separatorIndex = path.lastIndexOf("/")
        val dirName: String
        // A path with no "/" is looked up in the current directory. For "a/b/c.txt", dirName is
        // "a/b" and fileName is "c.txt".
        if (separatorIndex == -1) {
            dirName = "."
        } else {
            dirName = path.substring(0, separatorIndex)
            fileName = path.substring(separatorIndex + 1)
        }

        val filter = RemoteResourceFilter { resource -> resource != null && resource.name == fileName }
        // first() throws NoSuchElementException when no entry in dirName has this exact name.
        val fileInfo = sftp.ls(dirName, filter).first()

        // The owner and group fall back to the numeric uid and gid when the server sends no names.
        val owner = fileInfo.attributes.let { it.owner.ifEmpty { it.uid.toString() } }
        val group = fileInfo.attributes.let { it.group.ifEmpty { it.gid.toString() } }
        val permissions = fileInfo.attributes.strPermissions

        return SshjFile(fileInfo, owner, group, permissions)
    }

    fun getGroups(): List<String>? {
        val result = exec(GET_GROUPS_EXEC_COMMAND)
        if (result.exitStatus != 0) return null
        // Blank lines, such as the trailing newline, are dropped. A nonzero exit status yields
        // null rather than an empty list.
        return result.result.split("\n").filter { it.isNotEmpty() }
    }

    fun getTransferListener(): TransferListener? = sftp.transferListener

    fun getUsers(): List<String>? {
        val result = exec(GET_USERS_EXEC_COMMAND)
        if (result.exitStatus != 0) return null
        return result.result.split("\n").filter { it.isNotEmpty() }
    }

    @Throws(IOException::class)
    fun initSftpClient() {
        sftp = StatefulSFTPClient(ssh.createSftpClient().sftpEngine)
    }

    fun interruptDownloading() = sftp.interruptDownloading()

    fun interruptUploading() = sftp.interruptUploading()

    fun isConnected(): Boolean = ssh.isConnected

    fun ls(): List<SshjFile> = ls("")

    fun ls(path: String): List<SshjFile> {
        // Hidden entries (dot files) are filtered out unless requested
        val filter: RemoteResourceFilter? =
            if (shouldShowHidden)
                // A null filter lists every entry, including dot files.
                null
            else
                RemoteResourceFilter { resource -> resource != null && !resource.name.startsWith(".") }

        val fileList =
            if (path.isEmpty())
                // An empty path lists the client's current directory.
                sftp.ls(filter)
            else
                sftp.ls(path, filter)

        return fileList.map { fileInfo ->
            val owner = fileInfo.attributes.let { it.owner.ifEmpty { it.uid.toString() } }
            val group = fileInfo.attributes.let { it.group.ifEmpty { it.gid.toString() } }
            val permissions = fileInfo.attributes.strPermissions

            SshjFile(fileInfo, owner, group, permissions)
        }
    }

    fun mkdir(dirName: String) = sftp.mkdir(dirName)

    fun mv(oldName: String, newName: String) = sftp.rename(oldName, newName)

    fun pwd(): String = sftp.pwd()

    fun rm(fileName: String) = sftp.rm(fileName)

    fun rmdir(dirName: String) = sftp.rmdir(dirName)

    fun setTransferListener(listener: TransferListener?) {
        sftp.transferListener = listener
    }

    fun upload(srcUri: Uri, destName: String, context: Context) {
        sftp.put(srcUri, destName, context)
    }

    fun upload(srcName: String, destName: String) {
        sftp.put(srcName, destName)
    }

    // Wraps a value in single quotes for the remote shell, escaping embedded quotes
    private fun shellQuote(value: String): String = "'" + value.replace("'", "'\\''") + "'"

    private fun setAttributes(
        attributes: FileAttributes,
        id: Int,
        path: String,
        isUser: Boolean
    ): Result {
        // SETSTAT sends both ids together, so the id not being changed is copied from the stat
        // taken before. For chown with id 1000 on a file owned 0:50, the result is 1000:50.
        val uid = if (isUser) id else attributes.uid
        val gid = if (isUser) attributes.gid else id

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
        private const val EXEC_OK_STATUS = 0

        private const val CHOWN_ERROR_MESSAGE = "Error occurred while setting the owner id"
        private const val CHGRP_ERROR_MESSAGE = "Error occurred while setting the group id"

        private const val GET_USERS_EXEC_COMMAND = "cut -d: -f1 /etc/passwd"
        private const val GET_GROUPS_EXEC_COMMAND = "cut -d: -f1 /etc/group"
    }
}
