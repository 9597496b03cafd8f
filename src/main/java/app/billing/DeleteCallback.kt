/*
 * Continues a FileDeleter run after each transport delete. On success it records the count of
 * finished files and starts the next index. On failure it stores a message, sets state 7 and
 * starts no further delete.
 */
package app.billing

/**
 * Transport callback that moves on to the next file delete or marks the operation failed.
 */
class DeleteCallback(
    private val deleter: FileDeleter,
    private val files: List<DirectoryListing.FileEntry>,
) : TransferClient.ListCallback {

    override fun onDirectoryListed(db: DirectoryListing) {
        // A delete that finishes after cancellation neither advances the run nor overwrites the
        // state set by the cancel. Example: after index 0 succeeds, bytesDone becomes 1 and
        // deleteFileAt(1) runs, or sets state 6 if there was only one file.
        if (deleter.cancelled) {
            return
        }

        // Success; move on to whatever's next
        val nextIndex = deleter.currentIndex + 1
        deleter.deletingStateInfo.bytesDone = nextIndex.toLong()
        deleter.deletingStateInfo.setState(2)
        deleter.deleteFileAt(nextIndex)
    }

    override fun onFailure(errorMessage: String?) {
        // Indexes files with the deleter's currentIndex, so this must be the list the deleter
        // walks; the file name is used only when no message was given.
        val file = files[deleter.currentIndex]
        val msg = errorMessage ?: "Failed delete operation on ${file.name}"
        deleter.deletingStateInfo.errorMessage = msg
        deleter.deletingStateInfo.setState(7)
    }
}
