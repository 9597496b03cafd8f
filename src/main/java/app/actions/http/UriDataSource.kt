package app.actions.http

import android.net.Uri
import app.components.telnet.auth.ProgressListener
import app.transfer.listener.DocumentProvider
import java.io.IOException
import java.io.OutputStream
import retrofit.mime.TypedOutput

class UriDataSource(
    private val opener: DocumentProvider,
    private val uri: Uri,
    private val listener: ProgressListener
) : TypedOutput {
    private val name: String
    private val length: Long

    init {
        // Metadata is read once, up front, so name and length stay fixed for the lifetime of this
        // source.
        val file = opener.getDocumentFile(uri) ?: throw IOException("File uri is null")
        // Falls back to a fixed name when none is available.
        name = file.name ?: "some_file"
        length = file.length()
    }

    override fun mimeType(): String = "application/octet-stream"

    override fun fileName(): String = name

    override fun length(): Long = length

    override fun writeTo(out: OutputStream) {
        // A null stream writes nothing and reports no progress.
        opener.openInputStream(uri)?.use { stream ->
            var total = 0L
            val buffer = ByteArray(4096)
            var bytesRead: Int
            while (stream.read(buffer).also { bytesRead = it } != -1) {
                out.write(buffer, 0, bytesRead)
                total += bytesRead
                // Reports cumulative bytes, not the size of each chunk.
                listener.onProgress(total)
            }
        }
    }
}
