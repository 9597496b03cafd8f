package app.components.telnet.auth

/**
 * Receives the running total of bytes transferred.
 */
interface ProgressListener {
    fun onProgress(totalBytes: Long)
}
