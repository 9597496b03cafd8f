/*
 * Receives a transfer tree: directory yields the sink for that directory's entries, and file
 * yields a progress listener for that file.
 */
package app.sftp

interface FileTransferSink {
    /** Mark beginning of a new directory */
    fun directory(name: String): FileTransferSink

    /** Mark beginning of a new file */
    fun file(name: String, size: Long): StreamTransfer.ProgressListener
}
