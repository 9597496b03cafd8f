/*
 * Walks filesToDelete one index at a time. deleteFileAt publishes progress, sets state 3 and hands
 * the file to the transport, whose callback calls deleteFileAt with the next index; past the end,
 * it sets state 6.
 */
package app.billing

/**
 * Manages the deletion of an entire collection of files.
 */
class FileDeleter {
    /**
     * All four lateinit fields must be assigned before deleteFileAt runs, or it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var deletingStateInfo: LoadingState
    lateinit var transport: TransferClient
    lateinit var transportOperation: TransferClient.ListCallback
    lateinit var filesToDelete: List<DirectoryListing.FileEntry>
    var currentIndex: Int = 0
    var cancelled: Boolean = false

    fun deleteFileAt(index: Int) {
        if (cancelled) {
            return
        }

        // An empty list goes straight to state 6 on the first call.
        if (index >= filesToDelete.size) {
            // All done
            deletingStateInfo.setState(6)
            return
        }

        currentIndex = index
        val file = filesToDelete[index]
        deletingStateInfo.currentName = file.name
        // Counts the files already deleted, e.g. 2 while the third file is in progress.
        deletingStateInfo.progress = index
        deletingStateInfo.setState(3)
        transport.delete(file, transportOperation)
    }
}
