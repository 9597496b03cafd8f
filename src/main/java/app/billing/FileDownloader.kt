package app.billing

import android.content.Context
import android.net.Uri
import app.transfer.listener.ConnectionCallback
import androidx.documentfile.provider.DocumentFile
import java.io.File

class FileDownloader(context: Context, keepAlive: Boolean) : TransferSession(context, keepAlive
) {
    var mode = 0 // 0 - download into the toDir tree, 1 - download into toDirFile
    lateinit var fileList: List<DirectoryListing.FileEntry> // the files that are selected for download
    val downloadedUris: MutableList<Uri> = ArrayList() // downloaded files are added to this list to be eventually deleted if the user cancels
    lateinit var toDir: Uri // the directory tree the files are downloaded to in mode 0
    lateinit var toDirFile: File // the directory the files are downloaded to in mode 1
    var pendingDelete = false // a download in mode 1 has ended; its file is deleted when the transfer is stopped
    val skippedUris: MutableList<Uri> = ArrayList() // renamed .tmpXx8 files, these are kept when the user cancels
    val transferListener = TransferListener()
    val callback = DownloadCallback(keepAlive)

    inner class TransferListener: ConnectionCallback {
        var flag = false
        override fun onStarted(){
            // Toggles on each start, so only every other start lets a finish or error set the
            // remembered choice in flags.
            flag = !flag
        }

        override fun onFinished() {
            if (flag)
                flags = 1
            transferFile(index, 1)
        }

        override fun onError() {
            if (flag)
                flags = 2
            transferFile(index, 2)
        }
    }

    inner class DownloadCallback(private val keepAlive:Boolean) : TransferClient.TransferListener {
        var action = 0 // 0 - start download, 1 - download as .tmpXx8 file and rename it, 2 - skip
        lateinit var currentFile: DirectoryListing.FileEntry

        override fun onProgress(progress: Long, fastAndUnreliable: Boolean) {
            // Progress is reported per file, so the sizes of earlier files are added to get the
            // overall byte count.
            loadingState.bytesDone = lastTimestamp + progress
            loadingState.setState(2)
        }

        override fun onFinished() {
            // Once the transfer is stopped, late completions must not start the next file.
            if (finished)
                return
            if (action == 1) {
                // replace the existing file with the downloaded .tmpXx8 file
                if (!keepAlive){
                    val file = findFile(currentFile.name)
                    if (file != null && file.exists()) {
                        file.delete()
                    }

                    val tmp = findFile("${currentFile.name}.tmpXx8")
                    if (tmp != null && tmp.exists()) {
                        // Renames to the last path segment only, because the temporary file sits
                        // in the same directory as the file it replaces.
                        tmp.renameTo(currentFile.name.split("/").last())
                        // The renamed file replaced a file the user already had, so it is recorded
                        // to be spared when a cancel deletes downloads.
                        skippedUris.add(tmp.uri)
                    }
                }
            }
            // Skipped files were never written, so they must not be recorded for deletion.
            if (action != 2) {
                if (mode == 0) {
                    // add finished file to downloadedUris list for possible deletion, if the operation is canceled by the user
                    val uri = findFile(name)?.uri
                    uri?.let { downloadedUris.add(it) }
                }
            }
            val next = index + 1
            if (next < fileList.size) {
                // Adds the size of the file just handled, so progress for the next file starts
                // after it; e.g. sizes 100 and 50 give a base of 100 for the second file.
                lastTimestamp += fileList[index].size
                resolveFile(next)
            } else {
                // Last file done: state 6 marks the whole transfer complete and finish() arms
                // pendingDelete when mode is 1.
                loadingState.setState(6)
                finish()
            }
        }

        override fun onFailure(errorMessage: String) {
            loadingState.errorMessage = errorMessage
            loadingState.setState(7)
        }
    }

    class FileTypeCallback(private val f: DirectoryListing.FileEntry, private val downloader: FileDownloader, private val i: Int): TransferClient.ResultCallback<Boolean> {
        override fun onSuccess(input: Boolean?) {
            // True means a file with the same type already exists at the target, so the user has
            // to choose or a remembered choice applies.
            if (input == true) {
                if (f.type == DirectoryListing.FileType.DIR) {
                    // skip folders
                    downloader.transferFile(i,2)
                } else {
                    if (downloader.flags == 0) { // no choice remembered yet
                        downloader.loadingState.setState(4)
                    } else {
                        // apply the remembered choice
                        downloader.transferFile(i, downloader.flags)
                    }
                }

            } else {
                downloader.transferFile(i,2)
            }
        }

        override fun onFailure(errorMessage: String) {
            // The detailed message is dropped; a fixed text is reported and the transfer goes to
            // state 7.
            downloader.callback.onFailure("Error: something went wrong when getting file type.")
        }

    }

    // looks up a path below toDir; the last part is created if it was not found
    fun findFile(path: String): DocumentFile? {
        val parts = (if (path.startsWith("./")) path.substring(2) else path).split("/").toTypedArray()

        var dir = DocumentFile.fromTreeUri(context, toDir)!!
        var last = ""
        var found = false
        for (thisName in parts) {
            last = thisName
            found = false
            for (f in dir.listFiles()) {
                if (f.name == thisName) {
                    // found is true only when the matched part is the last one; a match on a
                    // middle part just descends.
                    found = thisName == parts[parts.lastIndex]
                    dir = f
                    break
                }
            }
        }

        if (found) {
            // the directory/file can be found on device
            return dir
        }

        // An empty path cannot be created, so null is returned.
        if (last.isEmpty()) {
            return null
        }

        // The entry to create takes its kind from the file at the current index, not from the path
        // argument.
        return if (fileList[index].type == DirectoryListing.FileType.DIR)
            dir.createDirectory(last)
        else
            dir.createFile("*/*", last)
    }

    fun start(transport: TransferClient, loadingState: LoadingState) {
        this.transport = transport
        this.loadingState = loadingState
        transferListener.flag = false
        connected = false
        flags = 0
        finished = false
        pendingDelete = false
        lastTimestamp = 0L
        // -1 means no file is current yet; resolveFile is called with the first index later.
        index = -1
        var totalSize = 0L
        for (f in fileList) {
            totalSize += f.size
        }
        // startTime holds the total byte count of all selected files, passed to loadingState as
        // the overall size.
        startTime = totalSize
        downloadedUris.clear()
        skippedUris.clear()
        loadingState.start(startTime, fileList.size, 1)
        loadingState.addObserver(object : StateObserver() {
            override fun onStateChanged(state: Int) {
                when (state) {
                    5 -> {
                        // the transfer is stopped
                        if (!finished) {
                            finished = true
                            transport.interrupt()
                            finish()
                        }
                        // remove the downloaded file
                        if (pendingDelete) {
                            // Mode 1 deletes only the first entry of fileList under toDirFile.
                            val file = File("${toDirFile.path}/${fileList[0].name}")
                            if (file.exists()) {
                                file.delete()
                            }
                            loadingState.setState(6)
                            pendingDelete = false
                        } else {
                            // connected is set once a file's transfer has begun, so the partly
                            // written file is recorded for deletion too.
                            if (connected) {
                                // the file being transferred is removed as well
                                val uri = findFile(if (callback.action == 1) {
                                    "$name.tmpXx8"
                                } else {
                                    name
                                })?.uri
                                uri?.let { downloadedUris.add(it) }
                            }
                            transport.cancelDownloading(if (keepAlive) {
                                // leave files as is
                                emptyList()
                            } else {
                                // Files that replaced existing ones are kept; deleting them would
                                // lose the user's data.
                                val uris = downloadedUris.filter { !skippedUris.contains(it) }
                                // most recent first
                                uris.reversed()
                            }, context)
                            loadingState.setState(6)
                            finish()
                        }

                        // Each start adds a new observer, so it has to be removed when the
                        // transfer stops, completes or fails.
                        loadingState.removeObserver(this)
                    }
                    6, 7 -> {
                        loadingState.removeObserver(this)
                    }

                }
            }
        })
    }

    fun resolveFile(index: Int) {
        connected = false
        // Resets the shown progress for the new file to the running base.
        callback.onProgress(0, false)
        val f = fileList[index]
        setCurrentFile(index, f.name)
        val file: Uri? = if (mode == 1) {
            null
        } else {
            // go through the parts of the file path hierarchy one by one
            val parts = (if (f.name.startsWith("./")) f.name.substring(2) else f.name).split("/").toTypedArray()
            var dir = DocumentFile.fromTreeUri(context, toDir)!!
            var existingFile: Uri? = null
            search@ for ((iPart, part) in parts.withIndex()) {
                for (d in dir.listFiles()) {
                    // Entries that answer false are opened as trees of their own before their name
                    // is compared.
                    if (!d.isFile) {
                        // open the entry as a tree of its own
                        val openedFile = DocumentFile.fromTreeUri(context, d.uri)!!
                        if (openedFile.name == part) {
                            if (iPart == parts.lastIndex) {
                                existingFile = d.uri
                                break@search
                            }
                            dir = openedFile
                            break
                        }
                    } else if (d.name == part) {
                        if (iPart == parts.lastIndex) {
                            // found the last part of the path
                            existingFile = d.uri
                            break@search
                        }
                        dir = d
                        break
                    }
                }
            }
            existingFile
        }

        // An existing file needs a type check before overwriting; otherwise the file is downloaded
        // directly.
        if (file != null) {
            transport.fileTypesAreTheSame(file, f.name, FileTypeCallback(f, this, index))
        } else {
            transferFile(index, 0)
        }
    }

    fun transferFile(i: Int, action: Int) {
        callback.action = action
        callback.currentFile = fileList[i]
        val d = fileList[i]
        connected = true
        when (action) {
            0 -> {
                if (mode == 0) {
                    // download into the toDir tree
                    transport.download(d.name, null, toDir, context, d.type, callback)
                } else {
                    // download into toDirFile
                    transport.download(d.name, toDirFile.path, d.type, callback)
                }
            }
            1 -> {
                // Drops the leading "./" when the name has one.
                val p = if (d.name.startsWith("./")) d.name.substring(2) else d.name
                // With keepAlive the file is written under its own name; otherwise a .tmpXx8 file
                // is written and renamed on finish.
                transport.download(d.name, p + if (keepAlive) "" else ".tmpXx8", toDir, context, d.type, callback)
            }
            2 -> {
                // A skipped file counts its whole size as done so the overall progress still
                // reaches the total.
                callback.onProgress(d.size, true)
                callback.onFinished()
            }
        }
    }

    fun finish() {
        if (mode == 1) {
            // mark the downloaded file for deletion
            pendingDelete = true
        }
        // The mode goes back to 0 after every finish, so mode 1 has to be set again for each
        // transfer.
        mode = 0
    }


}
