/*
 * Sends a local file as a TypedFile body. After each read of up to 4096 bytes, it reports the
 * running byte count to the listener.
 */
package app.billing2

import app.components.telnet.auth.ProgressListener
import retrofit.mime.TypedFile
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.OutputStream

class ProgressFileSource(fileName: String, localFile: File, val progressListener: ProgressListener) : TypedFile(fileName, localFile) {
    @Throws(FileNotFoundException::class)
    override fun writeTo(outputStream: OutputStream) {
        val buffer = ByteArray(4096)
        var read: Int
        FileInputStream(file()).use {
            var totalRead = 0L

            while (it.read(buffer).also { read = it } != -1) {
                totalRead += read
                // The count is reported before the chunk is written, so it runs ahead of the bytes
                // actually written.
                progressListener.onProgress(totalRead)
                outputStream.write(buffer, 0, read)
            }
        }
    }
}
