/*
 * Runs FTP sessions for the app on top of one Apache Commons Net FTPClient, driven from the
 * TransferClient interface. Most public operations first pass isOperationPossible, then wrap their
 * work in an Operation that an OperationThread runs on a new thread under synchronized(client);
 * ConnectionThread and sendKeepAlive take the same lock, so commands from different threads never
 * interleave on the control channel. Results come back as Handler messages (what 1 for success, 2
 * for failure) that getHandler turns into callback calls on the looper thread of the caller. Two
 * flags are shared across threads: mIsPerformingAction marks the transport busy from the start of
 * a worker until its message is handled, and interrupt() clears it so a finishing transfer reports
 * "Interrupted"; mCancelled lets the progress listener abort a running copy. connect must succeed
 * before other operations, because isOperationPossible refuses while the client is not connected.
 */
package me.syvavik.ftpbot.transports

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.DocumentsContract
import android.text.TextUtils
import android.util.Log
import androidx.documentfile.provider.DocumentFile
import app.billing.DirectoryListing
import app.billing.TransferClient
import app.util3.DialogHelper
import app.util3.LogBuffer
import me.syvavik.common.helpers.TabProtocol
import com.enterprisedt.net.ftp.FTPConnectionClosedException
import com.enterprisedt.net.ftp.FTPException
import com.enterprisedt.net.ftp.FTPTransferCancelledException
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.InterruptedIOException
import com.alsarex.adminhands.R
import me.syvavik.ftpbot.containers.FTPContainer
import org.apache.commons.net.ftp.FTP
import org.apache.commons.net.ftp.FTPClient
import org.apache.commons.net.ftp.FTPFile
import org.apache.commons.net.ftp.FTPReply
import org.apache.commons.net.io.CopyStreamEvent
import org.apache.commons.net.io.CopyStreamListener

/**
 * The TransferClient base receives the bundle, log buffer and id; members used below such as
 * params, buffer, showHidden, savePath, savedPath and mHasDefaultPathError come from it.
 */
class FTPTransport(private val context: Context, bundle: Bundle, appender: LogBuffer, transportId: Long) :
        TransferClient(bundle, appender, transportId, TabProtocol.FTP) {

    /**
     * Keys that ConnectionThread reads from params when it is constructed.
     */
    companion object {
        const val HOST = "host"
        const val PORT = "port"
        const val LOGIN = "login"
        const val PASSWORD = "password"
        const val DEFAULT_PATH = "defaultPath"
        const val IS_PASSIVE = "isPassive"
        private const val TAG = "FTPTransport"
        const val DEFAULT_PORT = 21
    }

    /**
     * Shared by the worker threads, the keep-alive and the caller's thread; all command sequences
     * that must stay together run inside synchronized(client).
     */
    val client = FTPClient()
    /**
     * Set true by ConnectionThread and OperationThread, cleared by the result handler and by
     * interrupt(); while true, connect returns at once and isOperationPossible refuses without
     * calling back.
     */
    private var mIsPerformingAction = false
    // set by interrupt(); the running transfer stops at its next block
    @Volatile
    private var mCancelled = false

    /** The client answers a refused command with false: that becomes an FTPException with the reply. */
    private fun check(ok: Boolean) {
        // The reply is read right after the refused call, so for deleteFile("x") answered with
        // "550 No such file" the exception carries that trimmed text and the code 550 as a string;
        // the worker's catch turns it into a failure message.
        if (!ok) throw FTPException(client.replyString?.trim() ?: "", client.replyCode.toString())
    }

    /** Progress of the running transfer; throws once interrupt() asked to stop. */
    private fun progressListener(operation: TransferListener): CopyStreamListener {
        // Resetting here, on the caller's thread before the worker starts, keeps an earlier
        // interrupt() from cancelling this new transfer.
        mCancelled = false
        return object : CopyStreamListener {
            /**
             * Only the count-based overload below reports progress; the event overload does
             * nothing.
             */
            override fun bytesTransferred(event: CopyStreamEvent) {}

            override fun bytesTransferred(totalTransferred: Long, bytesTransferred: Int, streamSize: Long) {
                // InterruptedIOException is an IOException, so it leaves the copy loop inside
                // retrieveFile or storeFile and reaches cancellable, which tells a cancel apart
                // from a network error by mCancelled.
                if (mCancelled) throw InterruptedIOException("Interrupted")
                // totalTransferred is the running byte count of this stream, not the size of the
                // last block.
                operation.onProgress(totalTransferred, true)
            }
        }
    }

    override fun isConnected(): Boolean {
        return client.isConnected
    }

    /**
     * A busy transport ignores the request without calling back; when the client is already
     * connected, ConnectionThread skips login and only reapplies transfer settings and relists.
     */
    override fun connect(operation: ListCallback) {
        if (mIsPerformingAction) return
        val thread = Thread(ConnectionThread(getHandler(operation)))
        thread.start()
    }

    override fun pwd(): String {
        // Blocking network call on the calling thread; it does not go through a worker or the
        // handler.
        return client.printWorkingDirectory()
    }

    override fun disconnect() {
        // Runs on its own thread so the network round trip stays off the caller's thread; logout
        // precedes disconnect so the server sees QUIT, and errors are only logged.
        val thread = Thread(Runnable {
            try {
                if (client.isConnected) {
                    client.logout()
                    client.disconnect()
                }
            } catch (e: IOException) {
                Log.e("FTPTransport", e.message ?: "disconnection error")
            } catch (e: FTPConnectionClosedException) {
                Log.e("FTPTransport", e.message ?: "disconnection error")
            }
        })
        thread.start()
    }

    /**
     * No ABOR is sent to the server; stopping relies on mCancelled, which the progress listener
     * checks at the next block, and on mIsPerformingAction being false, which makes a finishing
     * transfer report "Interrupted" instead of success.
     */
    override fun interrupt() {
        val thread = Thread(Runnable {
            buffer.appendLine("ABORT")
            mIsPerformingAction = false
            try {
                // cancel all running transfers of the client
                Log.d(TAG, "cancelAllTransfers() called")
                mCancelled = true
                Log.d(TAG, "cancelTransfer() called")
                buffer.appendLine("ABORT command successful.")
            } catch (e: IOException) {
                buffer.appendLine(e.message)
            }
        })
        thread.start()
    }

    /**
     * Handler() binds to the looper of the thread that calls getHandler, which is the thread
     * calling the public method, so callbacks run there; obj is a DirectoryListing or null for
     * what 1 and a String for what 2, and arg1 carries the BooleanCallback answer.
     */
    @SuppressLint("HandlerLeak")
    private fun getHandler(operation: FailureCallback): Handler {
        return object : Handler() {
            override fun handleMessage(msg: Message) {
                // The busy flag stays set until this point, so a new operation cannot start before
                // the previous result is delivered.
                mIsPerformingAction = false
                when (msg.what) {
                    1 -> { // success
                        // The checks run in this order, so an object that is both a ListCallback
                        // and a TransferListener only gets onDirectoryListed.
                        if (operation is ListCallback) {
                            // as? gives null when obj is null or not a listing, as with
                            // deleteFilesByName and the transfers.
                            operation.onDirectoryListed(msg.obj as? DirectoryListing)
                        } else if (operation is TransferListener) {
                            operation.onFinished()
                        } else if (operation is BooleanCallback) {
                            // Example: existsFile sends arg1 2 when the name exists, giving
                            // onSuccess(true); arg1 3 marks an error caught in the worker.
                            when (msg.arg1) {
                                1 -> operation.onSuccess(false)
                                2 -> operation.onSuccess(true)
                                else -> operation.onFailure("Error file exists operation")
                            }
                        }
                    }
                    2 -> { // fail
                        // Every what 2 message built in this class carries a String, from check,
                        // chmod, the interrupt path or OperationThread.
                        operation.onFailure(msg.obj as String)
                    }
                }
            }
        }
    }

    /**
     * A busy transport returns false without calling back, so the caller's callback is never
     * invoked; only the disconnected case reports a failure.
     */
    private fun isOperationPossible(operation: FailureCallback): Boolean {
        if (mIsPerformingAction) return false
        if (!client.isConnected) {
            buffer.appendLine("No connection or connection error.")
            operation.onFailure("No connection or connection error.")
            return false
        }
        return true
    }

    /**
     * Implementations run on a worker thread while it holds the client lock and send exactly one
     * message on normal completion; any Exception they throw is turned into a what 2 message by
     * OperationThread.
     */
    interface Operation {
        @Throws(FTPException::class, FileNotFoundException::class)
        fun run(handler: Handler)
    }

    /**
     * Flattens the given entries recursively, starting from the working directory ".", so the
     * result lists every nested file with a path relative to it.
     */
    override fun listSubfiles(files: List<DirectoryListing.FileEntry>, operation: ListCallback) {
        if (!isOperationPossible(operation)) return
        val operationThread = OperationThread(getHandler(operation), object : Operation {
            override fun run(handler: Handler) {
                buffer.appendLine("LIST")
                val flattenedFiles = ArrayList<DirectoryListing.FileEntry>()
                flattenedFiles.addAll(listFiles(files, "."))
                val directoryListing = FTPContainer(
                        flattenedFiles,
                        client.printWorkingDirectory()
                )
                buffer.appendLine("LIST command successful.")
                handler.sendMessage(
                        handler.obtainMessage(1, directoryListing)
                )
            }
        })
        val thread = Thread(operationThread)
        thread.start()
    }

    /**
     * Names are sent as given, relative to the working directory; the loop stops at the first
     * refused command, and entries already removed stay removed while the failure is reported.
     */
    override fun delete(files: List<DirectoryListing.FileEntry>, operation: ListCallback) {
        if (!isOperationPossible(operation)) return
        val operationThread = OperationThread(getHandler(operation), object : Operation {
            override fun run(handler: Handler) {
                for (fileInfo in files) {
                    val isDir = fileInfo.type === DirectoryListing.FileType.DIR
                    val command = if (isDir) "RMDIR " else "RM "
                    buffer.appendLine(command + fileInfo.name)
                    if (isDir) {
                        check(client.removeDirectory(fileInfo.name))
                    } else {
                        check(client.deleteFile(fileInfo.name))
                    }
                    buffer.appendLine(command + "command successful.")
                }
                // container relists the working directory, so the caller receives the state after
                // the deletions.
                handler.sendMessage(
                        handler.obtainMessage(1, container)
                )
            }
        })
        val thread = Thread(operationThread)
        thread.start()
    }

    /**
     * enabled marks a directory (RMD) versus a file (DELE); each failure is swallowed, so this
     * always reports success with a null listing.
     */
    override fun deleteFilesByName(fileInfos: List<NamedFlag>, operation: ListCallback) {
        if (!isOperationPossible(operation)) return
        val operationThread = OperationThread(getHandler(operation), object : Operation {
            override fun run(handler: Handler) {
                for (f in fileInfos) {
                    try {
                        if (f.enabled) {
                            check(client.removeDirectory(f.name))
                        } else {
                            check(client.deleteFile(f.name))
                        }
                    } catch (e: Throwable) {
                    }
                }
                handler.sendMessage(
                        handler.obtainMessage(1, null)
                )
            }
        })
        val thread = Thread(operationThread)
        thread.start()
    }

    /**
     * The no-op callback means a busy or disconnected transport drops the request silently;
     * removals use the same enabled-is-directory rule and ignore failures, and a fresh listing is
     * sent back.
     */
    override fun cancelUploading(asNames: List<NamedFlag>) {
        val operation = object : FailureCallback {
            override fun onFailure(error: String) {
            }
        }
        if (!isOperationPossible(operation)) return
        val operationThread = OperationThread(getHandler(operation), object : Operation {
            override fun run(handler: Handler) {
                for (f in asNames) {
                    try {
                        if (f.enabled) {
                            check(client.removeDirectory(f.name))
                        } else {
                            check(client.deleteFile(f.name))
                        }
                    } catch (e: Throwable) {
                    }
                }
                val directoryListing = container
                buffer.appendLine("Successfully canceled.")
                handler.sendMessage(
                        handler.obtainMessage(1, directoryListing)
                )
            }
        })
        val thread = Thread(operationThread)
        thread.start()
    }

    /**
     * Deletes local documents through the content resolver, without isOperationPossible, so it
     * runs even when disconnected or busy; any failure on a single URI is ignored and the loop
     * goes on.
     */
    override fun cancelDownloading(urisToDelete: List<Uri>, context: Context) {
        val operation = object : FailureCallback {
            override fun onFailure(error: String) {
            }
        }
        val operationThread = OperationThread(getHandler(operation), object : Operation {
            override fun run(handler: Handler) {
                for (uri in urisToDelete) {
                    val fileToDelete = DocumentFile.fromSingleUri(context, uri)!!
                    try {
                        DocumentsContract.deleteDocument(
                            context.contentResolver,
                            fileToDelete.uri
                        )
                    } catch (e: Exception) {
                    }
                }

                handler.sendMessage(
                    handler.obtainMessage(1, null as DirectoryListing?)
                )
            }
        })
        val thread = Thread(operationThread)
        thread.start()
    }

    /**
     * Same RMD/DELE choice as the list version, for one entry; a refusal throws and becomes a
     * failure with the server's reply.
     */
    override fun delete(file: DirectoryListing.FileEntry, operation: ListCallback) {
        if (!isOperationPossible(operation)) return
        val operationThread = OperationThread(getHandler(operation), object : Operation {
            override fun run(handler: Handler) {
                val isDir = file.type === DirectoryListing.FileType.DIR
                val command = if (isDir) "RMDIR " else "RM "
                buffer.appendLine(command + file.name)
                if (isDir) {
                    check(client.removeDirectory(file.name))
                } else {
                    check(client.deleteFile(file.name))
                }
                buffer.appendLine(command + "command successful.")
                handler.sendMessage(
                        handler.obtainMessage(1, container)
                )
            }
        })
        val thread = Thread(operationThread)
        thread.start()
    }

    /**
     * The log line always shows a leading "/", but CWD receives name unchanged, so a relative name
     * is resolved against the current directory by the server.
     */
    override fun changeDir(name: String, operation: ListCallback) {
        if (!isOperationPossible(operation)) return
        val operationThread = OperationThread(getHandler(operation), object : Operation {
            override fun run(handler: Handler) {
                buffer.appendLine("CWD: /$name")
                check(client.changeWorkingDirectory(name))
                // Saving only after a successful CWD pairs with ConnectionThread, which changes to
                // savedPath on the next connect when no default path is set.
                if (DialogHelper.getBooleanPreference(context, "rememberFtpPath")) {
                    savePath(context)
                }
                val directoryListing = container
                buffer.appendLine("CWD command successful.")
                handler.sendMessage(
                        handler.obtainMessage(1, directoryListing)
                )
            }
        })
        val thread = Thread(operationThread)
        thread.start()
    }

    /**
     * Sends SITE CHMOD for each file in turn and stops at the first reply whose code is not 200;
     * that reply text becomes the failure message and is sent directly rather than thrown.
     */
    override fun chmod(
        files: List<DirectoryListing.FileEntry>,
        chmod: String,
        operation: ListCallback
    ) {
        if (!isOperationPossible(operation)) return
        val operationThread = OperationThread(getHandler(operation), object : Operation {
            override fun run(handler: Handler) {
                var hasError = false
                var errorText = ""
                for (fileInfo in files) {
                    buffer.appendLine("CHMOD $chmod ${fileInfo.name}")
                    val command = String.format("site chmod %s %s", chmod, fileInfo.name)
                    // send the SITE command over the control channel and keep its reply
                    val result: String = synchronized(client) {
                        client.sendCommand(command)
                        client.replyString.trim()
                    }
                    // Example: a reply "550 Permission denied" gives code "550", which fails; a
                    // first word that is not a number makes toInt throw, and OperationThread
                    // reports that exception instead.
                    val code = result.split(" ").firstOrNull()
                    if (code == null || code.toInt() != 200) {
                        hasError = true
                        buffer.appendLine("CHMOD command failed.")
                        errorText = result
                        break
                    } else {
                        buffer.appendLine("CHMOD command successful.")
                    }
                }
                if (hasError) {
                    handler.sendMessage(
                            handler.obtainMessage(2, errorText)
                    )
                } else {
                    handler.sendMessage(
                            handler.obtainMessage(1, container)
                    )
                }
            }
        })
        val thread = Thread(operationThread)
        thread.start()
    }

    override fun rename(oldName: String, newName: String, operation: ListCallback) {
        if (!isOperationPossible(operation)) return
        val operationThread = OperationThread(getHandler(operation), object : Operation {
            override fun run(handler: Handler) {
                buffer.appendLine("RENAME $oldName to $newName")
                // Reentrant lock as in chmod; a refused RNFR or RNTO makes rename return false and
                // check throws with that reply.
                synchronized(client) {
                    check(client.rename(oldName, newName))
                }
                buffer.appendLine("RENAME command successful.")
                handler.sendMessage(
                        handler.obtainMessage(1, container)
                )
            }
        })
        val thread = Thread(operationThread)
        thread.start()
    }

    /**
     * Creates the directory relative to the working directory and answers with a relisting so the
     * new entry appears.
     */
    override fun createDir(name: String, operation: ListCallback) {
        if (!isOperationPossible(operation)) return
        val operationThread = OperationThread(getHandler(operation), object : Operation {
            override fun run(handler: Handler) {
                buffer.appendLine("MKD $name")
                check(client.makeDirectory(name))
                val directoryListing = container
                buffer.appendLine("MKD command successful.")
                handler.sendMessage(
                        handler.obtainMessage(1, directoryListing)
                )
            }
        })
        val thread = Thread(operationThread)
        thread.start()
    }

    /**
     * Canonical paths resolve ".." and symlinks before comparing, and the trailing separator stops
     * "/a/dl" from matching "/a/dl2/x"; example: dir "/a/dl" and target "/a/dl/../x" give "/a/x",
     * which fails. The directory itself also fails the test.
     */
    private fun isInsideDir(target: File, dir: File): Boolean {
        val basePath = dir.canonicalPath
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        return target.canonicalPath.startsWith(prefix)
    }

    /**
     * A remote name with slashes, such as "sub/f.txt", maps to a file inside a matching local
     * subdirectory, which is created first; a name that escapes toDir, such as "../f.txt", throws
     * before anything is written.
     */
    private fun downloadSingleFile(remoteName: String, toDir: String): Boolean {
        val target = File(
                StringBuilder(toDir)
                        .append(File.separator)
                        .append(remoteName).toString()
        )
        if (!isInsideDir(target, File(toDir + File.separator))) {
            throw IOException("Invalid file name: $remoteName")
        }
        val parent = target.parentFile
        if (!parent.exists()) {
            parent.mkdirs()
        }
        // Binary mode keeps bytes unchanged; ASCII mode could rewrite line endings.
        client.setFileType(FTP.BINARY_FILE_TYPE)
        synchronized(client) {
            FileOutputStream(target).use { cancellable { check(client.retrieveFile(remoteName, it)) } }
        }
        // The result is true when the last reply is a 2xx code, such as 226 after a completed
        // transfer.
        val replyCode = client.replyCode.toString()
        return replyCode.startsWith("2")
    }

    /**
     * The listener is installed on the shared client before the worker starts, and
     * progressListener clears mCancelled here.
     */
    override fun download(remoteName: String, toDir: String, fileType: DirectoryListing.FileType, operation: TransferListener) {
        if (!isOperationPossible(operation)) return
        val listener = progressListener(operation)
        client.copyStreamListener = listener
        val operationThread = OperationThread(getHandler(operation), object : Operation {
            override fun run(handler: Handler) {
                // Only FILE and SYMLINK entries are fetched; other types are only logged as
                // skipped, yet still report success.
                if (fileType == DirectoryListing.FileType.FILE || fileType == DirectoryListing.FileType.SYMLINK) {
                    buffer.appendLine("DOWNLOAD $remoteName to $toDir")
                    try {
                        downloadSingleFile(remoteName, toDir)
                        buffer.appendLine("DOWNLOAD command successful.")
                    } catch (e: FTPTransferCancelledException) {
                        buffer.appendLine("DOWNLOAD command failure.")
                    }
                } else {
                    buffer.appendLine("Skipping $remoteName")
                }
                // interrupt() clears the flag, so false here means the user stopped the operation,
                // whether or not the copy itself was aborted.
                if (mIsPerformingAction) {
                    handler.sendMessage(handler.obtainMessage(1, null as DirectoryListing?))
                } else {
                    deleteFile(remoteName, toDir)
                    handler.sendMessage(handler.obtainMessage(2, "Interrupted"))
                }
            }
        })
        val thread = Thread(operationThread)
        thread.start()
    }

    /**
     * The same containment test as downloadSingleFile guards the deletion, so only a file inside
     * dir can be removed.
     */
    private fun deleteFile(fileName: String, dir: String) {
        val file = File("$dir${File.separator}$fileName")
        if (!isInsideDir(file, File(dir + File.separator))) return

        if (file.exists()) file.delete()
    }

    /**
     * A leading "/" is removed so the remote name stays relative to the working directory:
     * "/docs/a.txt" becomes "docs/a.txt"; an empty asName makes asName[0] throw, which the worker
     * reports as a failure.
     */
    override fun upload(fileName: String, asName: String, operation: TransferListener) {
        if (!isOperationPossible(operation)) return
        val listener = progressListener(operation)
        client.copyStreamListener = listener
        val operationThread = OperationThread(getHandler(operation), object : Operation {
            override fun run(handler: Handler) {
                val file = File(fileName)
                val dFile = if (asName[0] == '/') asName.substring(1) else asName
                // Any local path that is not a regular file, including a directory, leads to MKD
                // of the remote name instead of a transfer.
                if (file.isFile) {
                    buffer.appendLine("UPLOAD $fileName as $dFile")
                    try {
                        FileInputStream(fileName).use { cancellable { check(client.storeFile(dFile, it)) } }
                        buffer.appendLine("UPLOAD command successful.")
                    } catch (e: FTPTransferCancelledException) {
                        buffer.appendLine("UPLOAD command failure.")
                    }
                } else {
                    buffer.appendLine("MKDIR $dFile")
                    check(client.makeDirectory(dFile))
                    buffer.appendLine("MKDIR command successful.")
                }
                // Unlike the local-path download, nothing partial is removed here when
                // interrupted; only the "Interrupted" failure is sent.
                if (mIsPerformingAction) {
                    handler.sendMessage(handler.obtainMessage(1, null as DirectoryListing?))
                } else {
                    handler.sendMessage(handler.obtainMessage(2, "Interrupted"))
                }
            }
        })
        val thread = Thread(operationThread)
        thread.start()
    }

    /**
     * Same flow as the path upload, reading through the content resolver; fileName is only used in
     * the log line, and a null stream makes the !! throw, which the worker reports as a failure.
     */
    override fun upload(src: Uri, context: Context, asName: String, operation: TransferListener) {
        if (!isOperationPossible(operation)) return
        val listener = progressListener(operation)
        client.copyStreamListener = listener
        val operationThread = OperationThread(getHandler(operation), object : Operation {
            override fun run(handler: Handler) {
                val file = DocumentFile.fromSingleUri(context, src)!!
                val fileName = getFilePathFromUri(src)
                val dFile = if (asName[0] == '/') asName.substring(1) else asName
                if (file.isFile) {
                    buffer.appendLine("UPLOAD $fileName as $dFile")
                    val inputStream: InputStream? = context.contentResolver.openInputStream(src)
                    try {
                        inputStream!!.use { cancellable { check(client.storeFile(dFile, it)) } }
                        buffer.appendLine("UPLOAD command successful.")
                    } catch (e: FTPTransferCancelledException) {
                        buffer.appendLine("UPLOAD command failure.")
                    }
                } else {
                    buffer.appendLine("MKDIR $dFile")
                    check(client.makeDirectory(dFile))
                    buffer.appendLine("MKDIR command successful.")
                }
                if (mIsPerformingAction) {
                    handler.sendMessage(handler.obtainMessage(1, null as DirectoryListing?))
                } else {
                    handler.sendMessage(handler.obtainMessage(2, "Interrupted"))
                }
            }
        })
        val thread = Thread(operationThread)
        thread.start()
    }

    /**
     * Saves into a document tree: the file goes into the deepest directory along remoteName that
     * already exists, named by the last path segment of asName or remoteName, for example
     * "./a/b.txt" gives "b.txt" inside "a" when "a" exists.
     */
    override fun download(remoteName: String, asName: String?, toDir: Uri, context: Context, fileType: DirectoryListing.FileType, operation: TransferListener) {
        if (!isOperationPossible(operation)) return
        val listener = progressListener(operation)
        client.copyStreamListener = listener
        val operationThread = OperationThread(getHandler(operation), object : Operation {
            override fun run(handler: Handler) {
                val currentDir = getLastCreatedDir(context, toDir, remoteName)!!
                if (fileType == DirectoryListing.FileType.FILE || fileType == DirectoryListing.FileType.SYMLINK) {
                    buffer.appendLine("DOWNLOAD $remoteName to $toDir")
                    try {
                        val filename = asName ?: remoteName
                        val newFile = currentDir.createFile("*/*", filename.split("/").last())!!
                        val outputStream = context.contentResolver.openOutputStream(newFile.uri)
                        client.setFileType(FTP.BINARY_FILE_TYPE)
                        outputStream!!.use { cancellable { check(client.retrieveFile(remoteName, it)) } }
                        buffer.appendLine("DOWNLOAD command successful.")
                    } catch (e: FTPTransferCancelledException) {
                        buffer.appendLine("DOWNLOAD command failure.")
                    }
                } else if (fileType === DirectoryListing.FileType.DIR) {
                    // Example: remoteName "./a/b" with "a" present and "b" missing gives
                    // currentDir "a" and dirToCreate "b", so "b" is created inside "a"; when every
                    // level already exists the empty result raises "Internal error".
                    val dirToCreate = getDirectoryNameToCreate(context, currentDir.uri, remoteName)
                    if (dirToCreate.isEmpty()) {
                        throw Exception("Internal error")
                    } else {
                        currentDir.createDirectory(dirToCreate)
                    }
                } else {
                    buffer.appendLine("Skipping $remoteName")
                }
                // As with the other transfers, nothing partial is removed here; the interrupt path
                // only sends the "Interrupted" failure.
                if (mIsPerformingAction) {
                    handler.sendMessage(handler.obtainMessage(1, null as DirectoryListing?))
                } else {
                    handler.sendMessage(handler.obtainMessage(2, "Interrupted"))
                }
            }
        })
        val thread = Thread(operationThread)
        thread.start()
    }

    /**
     * Walks the levels of targetPath from the tree root, dropping "." levels, and returns the
     * first level with no child of that name, whatever its type; "" means every level exists.
     * Example: "./x/y" with "x" present returns "y".
     */
    private fun getDirectoryNameToCreate(context: Context, rootUri: Uri, targetPath: String): String {
        val pathLevels = targetPath.split("/")
        val noCurrentDirPathLevels = pathLevels.filter { it != "." }
        var file = DocumentFile.fromTreeUri(context, rootUri)!!

        for (level in noCurrentDirPathLevels) {
            val subFiles = file.listFiles()
            file = subFiles.find { it.name == level } ?: return level
        }
        return ""
    }

    /**
     * Missing levels are skipped with continue, so the next level is looked up in the same
     * directory; example: "./a/b/c" with "a" present and "b" missing looks for "c" inside "a".
     * Only directories match, and the tree root is returned when nothing matches.
     */
    private fun getLastCreatedDir(context: Context, rootUri: Uri, targetPath: String): DocumentFile? {
        val pathLevels = targetPath.split("/")
        val noCurrentDirPathLevels = pathLevels.filter { it != "." }
        var file = DocumentFile.fromTreeUri(context, rootUri)!!

        for (level in noCurrentDirPathLevels) {
            val subFiles = file.listFiles()
            file = subFiles.find { it.name == level && it.isDirectory } ?: continue
        }
        return file
    }

    /**
     * Tries MLST first and falls back to a LIST of the name when that yields no entry; arg1 1
     * means missing, 2 existing and 3 an error, which getHandler reports as "Error file exists
     * operation".
     */
    override fun existsFile(name: String, resultOperation: ResultCallback<Boolean?>) {
        val operation = object : BooleanCallback {
            override fun onSuccess(result: Boolean) {
                resultOperation.onSuccess(result)
            }

            override fun onFailure(error: String) {
                resultOperation.onFailure(error)
            }
        }
        if (!isOperationPossible(operation)) return
        val operationThread = OperationThread(getHandler(operation), object : Operation {
            override fun run(handler: Handler) {
                var exists = false
                var error = false
                try {
                    exists = synchronized(client) {
                        // Any Throwable, a network error included, marks an error instead of a
                        // missing file.
                        client.mlistFile(name) != null || client.listFiles(name).isNotEmpty()
                    }
                } catch (e: Throwable) {
                    error = true
                }
                val msg = handler.obtainMessage(1, null as DirectoryListing?)
                msg.arg1 = if (error) 3 else if (exists) 2 else 1
                handler.sendMessage(msg)
            }
        })
        val thread = Thread(operationThread)
        thread.start()
    }

    /**
     * Reports true when both sides have the same kind; arg1 follows the same 1/2/3 scheme as
     * existsFile.
     */
    override fun fileTypesAreTheSame(localUri: Uri, remotePath: String, resultOperation: ResultCallback<Boolean?>) {
        val operation = object : BooleanCallback {
            override fun onSuccess(result: Boolean) {
                resultOperation.onSuccess(result)
            }

            override fun onFailure(error: String) {
                resultOperation.onFailure(error)
            }
        }
        if (!isOperationPossible(operation)) return
        val operationThread = OperationThread(getHandler(operation), object : Operation {
            override fun run(handler: Handler) {
                var local = false
                var remote = false
                var error = false
                try {
                    local = localFileIsDir(localUri)
                    val fileList = client.listFiles(remotePath)
                    // The remote side counts as a directory only when the first entry LIST returns
                    // is a directory; an empty listing counts as not a directory.
                    remote = fileList.firstOrNull()?.isDirectory == true
                } catch (e: Exception) {
                    error = true
                }
                val msg = handler.obtainMessage(1, null as DirectoryListing?)
                msg.arg1 = if (error) 3 else if (local == remote) 2 else 1
                handler.sendMessage(msg)
            }
        })
        val thread = Thread(operationThread)
        thread.start()
    }

    /**
     * Same comparison as the Uri variant, with java.io.File deciding the local side.
     */
    override fun fileTypesAreTheSame(localPath: String, remotePath: String, resultOperation: ResultCallback<Boolean?>) {
        val operation = object : BooleanCallback {
            override fun onSuccess(result: Boolean) {
                resultOperation.onSuccess(result)
            }

            override fun onFailure(error: String) {
                resultOperation.onFailure(error)
            }
        }
        if (!isOperationPossible(operation)) return
        val operationThread = OperationThread(getHandler(operation), object : Operation {
            override fun run(handler: Handler) {
                var local = false
                var remote = false
                var error = false
                try {
                    local = File(localPath).isDirectory
                    val fileList = client.listFiles(remotePath)
                    remote = fileList.firstOrNull()?.isDirectory == true
                } catch (e: Exception) {
                    error = true
                }
                val msg = handler.obtainMessage(1, null as DirectoryListing?)
                msg.arg1 = if (error) 3 else if (local == remote) 2 else 1
                handler.sendMessage(msg)
            }
        })
        val thread = Thread(operationThread)
        thread.start()
    }

    /**
     * Anything DocumentFile does not report as a file, a missing document included, counts as a
     * directory here.
     */
    private fun localFileIsDir(uri: Uri): Boolean {
        val file = DocumentFile.fromSingleUri(context, uri)!!
        return !file.isFile
    }

    /**
     * Children are added before their directory, so nested entries come first, and paths are built
     * from currentPath: an entry "a" holding "f" at "." yields "./a/f" and then "./a". Each
     * entry's object must be an FTPFile, as the cast below requires.
     */
    private fun listFiles(files: List<DirectoryListing.FileEntry>, currentPath: String): List<DirectoryListing.FileEntry> {
        val result = ArrayList<DirectoryListing.FileEntry>()
        val iterator = files.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            if (entry.type === DirectoryListing.FileType.DIR) {
                val recursiveListing = client.listFiles("$currentPath/${entry.name}")
                val recursiveFiles = ArrayList<DirectoryListing.FileEntry>()
                for (file in recursiveListing) {
                    // LIST can include "." and "..", and recursing into them would loop without
                    // end.
                    if (file.name != "." && file.name != "..") {
                        recursiveFiles.add(
                                FTPContainer.File(file)
                        )
                    }
                }
                result.addAll(listFiles(recursiveFiles, "$currentPath/${entry.name}"))
            }
            result.add(
                    FTPContainer.File(
                            entry.`object` as FTPFile,
                            StringBuilder(currentPath)
                                    .append(File.separator)
                                    .append(entry.name)
                                    .toString()
                    )
            )
        }
        return result
    }

    /**
     * Two commands, LIST and PWD, on every read, so it is only used from code already holding the
     * client lock. Dot-names are dropped unless showHidden is set; the client asks the server for
     * hidden entries at connect.
     */
    private val container: DirectoryListing
        get() {
            val files = client.listFiles()
            val filteredFiles = ArrayList<FTPFile>()
            files.forEach { file ->
                if (showHidden || !file.name.startsWith(".")) {
                    filteredFiles.add(file)
                }
            }
            val fileList = filteredFiles.toList()
            return FTPContainer(client.printWorkingDirectory(), fileList)
        }

    /**
     * The params are read when the thread object is built, on the caller's thread; a missing port
     * key gives getInt's default of 0 and a missing login switches to anonymous.
     */
    inner class ConnectionThread(private val mHandler: Handler) : Runnable {
        private val mIsPassive = params.getBoolean(IS_PASSIVE)
        private val mPort = params.getInt(PORT)
        private val mHost: String = params.getString(HOST) ?: ""
        private val mLogin: String? = params.getString(LOGIN)
        private val mPassword: String = params.getString(PASSWORD) ?: ""
        private val mDefaultPath: String = params.getString(DEFAULT_PATH) ?: ""

        // Runs under the client lock, which the keep-alive takes too.
        override fun run(): Unit = synchronized(client) {
            try {
                mIsPerformingAction = true
                mHasDefaultPathError = false
                if (!client.isConnected) {
                    // Set before connect so the greeting and every later reply are decoded as
                    // UTF-8.
                    client.controlEncoding = "UTF-8"
                    // hidden entries are listed too; showHidden filters them
                    client.setListHiddenFiles(true)
                    buffer.appendLine("Connecting to $mHost:$mPort...")
                    client.connect(mHost, mPort)
                    buffer.appendLine(client.replyString.trim())
                    // The greeting must be a 2xx reply, otherwise check throws with its text.
                    check(FTPReply.isPositiveCompletion(client.replyCode))
                    buffer.appendLine("Connected successfully.")
                    buffer.appendLine("Login attempt...")
                    // With no login key the session logs in as "anonymous" with an empty password.
                    val loggedIn = if (mLogin == null) client.login("anonymous", "") else client.login(mLogin, mPassword)
                    buffer.appendLine(client.replyString.trim())
                    check(loggedIn)
                    // A configured default path wins over the saved one; a failed CWD there only
                    // sets mHasDefaultPathError and the connection still succeeds, while a failed
                    // saved path is only logged.
                    if (mDefaultPath.isBlank()) {
                        if (DialogHelper.getBooleanPreference(context, "rememberFtpPath")) {
                            val path = savedPath(context)
                            if (!TextUtils.isEmpty(path)) {
                                try {
                                    check(client.changeWorkingDirectory(path))
                                } catch (e: FTPException) {
                                    buffer.appendLine("Failed to cd by saved path: " + e.replyCode.toString() + " " + e.message)
                                }
                            }
                        }
                    } else {
                        try {
                            check(client.changeWorkingDirectory(mDefaultPath))
                        } catch (e: FTPException) {
                            buffer.appendLine("Failed to cd by default path: " + e.replyCode.toString() + " " + e.message)
                            mHasDefaultPathError = true
                        } catch (e: Exception) {
                            buffer.appendLine("Failed to cd by default path: " + e.message)
                            mHasDefaultPathError = true
                        }
                    }
                    // The server can close the connection during login or CWD, which is reported
                    // as a refusal.
                    if (client.isConnected) {
                        if (mLogin != null && mLogin.isNotEmpty()) {
                            buffer.appendLine("Authorized as $mLogin.")
                        } else {
                            buffer.appendLine("Authorized as anonymous.")
                        }
                    } else {
                        buffer.appendLine("FTP server refused connection.")
                        sendFail("FTP server refused connection.")
                        return
                    }
                }
                // Connecting resets the client's file type and data connection mode, so both are
                // applied after any connect and on every call.
                client.setFileType(FTP.BINARY_FILE_TYPE)
                if (mIsPassive) {
                    client.enterLocalPassiveMode()
                } else {
                    client.enterLocalActiveMode()
                }
                sendSuccess(container)
                return
            } catch (e: IOException) {
                buffer.appendLine(e.message)
                if (client.isConnected) {
                    try {
                        client.disconnect()
                        buffer.appendLine("Disconnected.")
                    } catch (err: Exception) {
                    }
                }
                sendFail(e.message ?: e.toString())
                return
            } catch (e: FTPException) {
                buffer.appendLine(e.message)
                if (client.isConnected) {
                    try {
                        client.disconnect()
                        buffer.appendLine("Disconnected.")
                    } catch (err: Exception) {
                    }
                }
                val message = e.message ?: return
                // A reply about USER requiring a parameter maps to the localized
                // R.string.ftp_no_login text; other texts are passed through.
                if (message.contains("USER: command requires a parameter")) {
                    sendFail(context.getString(R.string.ftp_no_login))
                } else sendFail(message)
                return
            }
        }

        /**
         * Both helpers use the same what codes that getHandler expects: 2 with a String and 1 with
         * a listing.
         */
        fun sendFail(message: String) {
            mHandler.sendMessage(
                    mHandler.obtainMessage(2, message)
            )
        }

        fun sendSuccess(container: DirectoryListing) {
            mHandler.sendMessage(
                    mHandler.obtainMessage(1, container)
            )
        }
    }

    /**
     * Marks the transport busy for the whole operation and runs it under the client lock, which the
     * keep-alive takes too. Any Exception from the operation becomes a what == 2 message, using
     * "DISCONNECTED" when the connection check fails afterwards.
     */
    inner class OperationThread constructor(private val mHandler: Handler, private val mOperation: Operation) : Runnable {
        override fun run() {
            mIsPerformingAction = true
            try {
                synchronized(client) { mOperation.run(mHandler) }
            } catch (e: Exception) {
                buffer.appendLine(e.message)
                // Exceptions without a message, such as a NullPointerException from a !!, fall
                // back to toString so the callback never gets null.
                val msg = e.message ?: e.toString()
                if (client.isConnected) {
                    mHandler.sendMessage(
                            mHandler.obtainMessage(2, msg)
                    )
                } else {
                    mHandler.sendMessage(
                            mHandler.obtainMessage(2, "DISCONNECTED")
                    )
                }
            }
        }
    }

    /**
     * Holds the client lock so the keep-alive cannot interleave with an operation's commands, and
     * sends nothing while another command runs. Errors are only logged.
     */
    override fun sendKeepAlive() {
        // A running command keeps the session alive itself, so no NOOP waits for it.
        if (mIsPerformingAction) return
        try {
            synchronized(client) {
                // When a worker still holds the lock the flag check can pass, and this call then
                // blocks until the worker finishes.
                client.sendNoOp()
            }
        } catch (e: Throwable) {
            Log.e(TAG, e.toString())
        }
    }

    /**
     * Runs a transfer; when interrupt() stopped it, the server's answer to the broken transfer is
     * read so the next command gets its own reply.
     */
    private fun cancellable(transfer: () -> Unit) {
        try {
            transfer()
        } catch (e: IOException) {
            // Without a cancel request the IOException propagates unchanged and OperationThread
            // reports it as a failure.
            if (!mCancelled) throw e
            try {
                // Reading the final reply of the broken transfer keeps it from being taken as the
                // answer to the next command; a failure here is ignored because the transfer is
                // already abandoned.
                client.completePendingCommand()
            } catch (ignored: IOException) {
            }
            // Transfer methods catch this type, log the failure and then see mIsPerformingAction
            // cleared by interrupt(), so they report "Interrupted".
            throw FTPTransferCancelledException()
        }
    }

    /**
     * Takes the last path segment and keeps the text after its last colon: a segment
     * "primary:Download/a.txt" gives "Download/a.txt", one without a colon is returned whole, and
     * a URI with no path segments makes last() throw.
     */
    fun getFilePathFromUri(uri: Uri): String {
        val pathSegments = uri.pathSegments
        return pathSegments.last().split(":").last()
    }
}
