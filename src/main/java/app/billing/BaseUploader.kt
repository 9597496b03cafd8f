package app.billing

import android.content.Context
import android.util.Log
import app.transfer.listener.ConnectionCallback

/**
 * Base class for uploaders that send a list of files one after another.
 */
abstract class BaseUploader(context: Context, keepOpenUntilGone: Boolean) : TransferSession(context, keepOpenUntilGone) {
    /**
     * Expected to set the current index and eventually call handleResult for that file.
     */
    abstract fun uploadFile(fileIdx: Int)
    abstract fun getFileInfo(idx: Int): TransferClient.NamedFlag

    abstract fun handleResult(index: Int, mode: Int)

    abstract fun needsUpload(index: Int): Boolean
    abstract fun getFileSize(index: Int): Long

    @JvmField
    var fileCount = 0
    /** Bytes of all the files, for the progress. */
    @JvmField
    var totalSize = 0L
    /**
     * Indices of files uploaded straight to their final name; cancelling passes them to
     * cancelUploading.
     */
    val pendingIndices: MutableList<Int> = mutableListOf()
    val callback = UploadCallback()
    val existsCallback = ExistsCallback()
    val controller = PauseHandler()

    /**
     * Resets all per-run state before the first file so a reused uploader starts clean.
     */
    fun start(transport: TransferClient, lsi: LoadingState) {
        this.transport = transport
        loadingState = lsi
        controller.paused = false
        connected = false
        flags = 0
        finished = false
        index = -1
        pendingIndices.clear()
        lastTimestamp = 0
        loadingState.start(totalSize, fileCount, 2)
        loadingState.addObserver(object : StateObserver() {
            override fun onStateChanged(state: Int) {
                when (state) {
                    // States 6 and 7 end the run, so the observer detaches itself.
                    6, 7 -> loadingState.removeObserver(this)
                    // State 5 cancels: it stops the transport, then collects what the transport
                    // should clean up.
                    5 -> {
                        finished = true
                        this@BaseUploader.transport.interrupt()
                        val pathRelList: List<TransferClient.NamedFlag> = when {
                            // In keepAlive mode nothing is handed to cancelUploading.
                            keepAlive -> emptyList()
                            else -> {
                                val list = mutableListOf<TransferClient.NamedFlag>()
                                // Inserting at 0 reverses the order, so the most recently uploaded
                                // files come first.
                                pendingIndices.forEach { index -> list.add(0, getFileInfo(index)) }
                                // The file in flight is included unless it was being skipped;
                                // result code 1 means it was written under the temporary name.
                                if (connected && callback.resultCode != 2) {
                                    val fileInfo = getFileInfo(index)
                                    if (callback.resultCode == 1) {
                                        fileInfo.name = "${fileInfo.name}.tmpXx8"
                                    }
                                    list.add(0, fileInfo)
                                }
                                list
                            }
                        }
                        this@BaseUploader.transport.cancelUploading(pathRelList)
                        loadingState.setState(6)
                        loadingState.removeObserver(this)
                    }
                }
            }
        })
    }

    inner class ExistsCallback : TransferClient.ResultCallback<Boolean> {
        var index = 0

        override fun onSuccess(result: Boolean?) {
            // True means the remote copy exists and has the same type; the result then depends on
            // needsUpload and the remembered pause flags.
            when (result == true) {
                true -> when {
                    needsUpload(index) -> handleResult(index, 2)
                    // With no remembered choice the run moves to state 4 and waits for a decision.
                    flags == 0 -> loadingState.setState(4)
                    else -> handleResult(index, flags)
                }
                false -> handleResult(index, 2)
            }
        }

        override fun onFailure(errorMessage: String?) {
            callback.onFailure("Error: something went wrong when getting file type.")
        }
    }

    inner class UploadCallback : TransferClient.TransferListener {
        var fileIndex = 0
        var resultCode = 0

        override fun onProgress(bytesWritten: Long, bytesIncrement: Boolean) {
            // Progress is the bytes of finished files plus the bytes of the current file.
            loadingState.bytesDone = lastTimestamp + bytesWritten
            loadingState.setState(2)
        }

        override fun onFinished() {
            // After cancellation, late completions must not start the next file.
            if (finished) return
            val innerCallback: () -> Unit = {
                if (resultCode == 0) {
                    // Result code 0 means a direct upload, so the file is recorded for cleanup on
                    // cancel.
                    pendingIndices.add(fileIndex)
                }
                val next = index + 1
                if (next < fileCount) {
                    // Adds the finished file's size to the running byte offset before moving on.
                    lastTimestamp += getFileSize(index)
                    uploadFile(next)
                } else {
                    loadingState.setState(6)
                }
            }
            // A temporary-name upload must replace the original: delete it first, then rename.
            if (resultCode == 1 && !keepAlive) {
                val info = getFileInfo(fileIndex)
                transport.deleteFilesByName(listOf(info), DeleteThenRenameCallback(info, RenameCallback(innerCallback)))
            }
            else innerCallback()
        }

        override fun onFailure(errorMessage: String) {
            loadingState.errorMessage = errorMessage
            loadingState.setState(7)
        }

        private inner class RenameCallback internal constructor(private val action: () -> Unit) : TransferClient.ListCallback {
            override fun onDirectoryListed(listing: DirectoryListing?) {
                action()
            }

            /**
             * A rename failure is logged, then the run still advances so the queue is not blocked.
             */
            override fun onFailure(errorMessage: String?) {
                Log.e("Uploader", "failed to rename the file, error: $errorMessage")
                val next = index + 1
                if (next < fileCount) {
                    lastTimestamp += getFileSize(index)
                    uploadFile(next)
                } else loadingState.setState(6)
            }
        }

        private inner class DeleteThenRenameCallback internal constructor(private val info: TransferClient.NamedFlag, private val renameCallback: RenameCallback) : TransferClient.ListCallback {
            override fun onDirectoryListed(listing: DirectoryListing?) {
                transport.rename(info.name + ".tmpXx8", info.name, renameCallback)
            }

            /**
             * A delete failure is logged, then the rename is still attempted so the run keeps going.
             */
            override fun onFailure(errorMessage: String?) {
                Log.e("Uploader", "failed to delete the file, error: $errorMessage")
                transport.rename(info.name + ".tmpXx8", info.name, renameCallback)
            }
        }
    }

    inner class PauseHandler : ConnectionCallback {
        var paused = false
        override fun onStarted() {
            // Each start event flips paused, so paired events cancel each other out.
            paused = !paused
        }

        override fun onFinished() {
            // While paused, the choice is remembered as flags and reused for later conflicts.
            if (paused) flags = 1
            handleResult(index, 1)
        }

        override fun onError() {
            if (paused) flags = 2
            handleResult(index, 2)
        }
    }

    data class UploadFileInfo(val name: String, val size: Long)
}
