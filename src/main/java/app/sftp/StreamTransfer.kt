/*
 * Copies an input stream to an output stream in chunks of bufferSize, reporting the running byte
 * total to the listener after each write. With totalBytes at -1 it copies until end of stream.
 * Otherwise it copies exactly totalBytes and fails if the stream ends early. Setting cancelled
 * stops the loop before the next write and makes transfer return -1. All fields are read only when
 * transfer starts.
 */
package app.sftp

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

class StreamTransfer internal constructor(private val input: InputStream, private val output: OutputStream)
{
    /** Indicates that the transfer has been cancelled */
    var cancelled = false
    /** Listener */
    var listener: StreamTransfer.ProgressListener = NoOpProgressListener
    /** Buffer size */
    var bufferSize = 1
    /** Enable flush each write */
    var flushEachWrite = true
    /**
     * -1 means the length is unknown and the copy runs to end of stream.
     */
    var totalBytes = -1L

    /**
     * Performs the transfer and returns the total number of bytes transferred.
     */
    @Throws(IOException::class)
    fun transfer() : Long {
        var count = 0L
        var total = 0L
        var start : Long
        val buf = ByteArray(bufferSize)
        start = System.currentTimeMillis()
        if (totalBytes == -1L) {
            while (count != -1L) {
                count = input.read(buf).toLong()
                if (count == -1L || cancelled) break
                total += writeChunk(buf, total, count.toInt())
            }
        } else {
            while (total < totalBytes) {
                // Reads are capped by the bytes still owed. With bufferSize 4 and totalBytes 10,
                // the reads ask for 4, 4 and then 2, so nothing past the limit is consumed from
                // the input.
                count = input.read(buf, EMPTY_OFFSET, Math.min(bufferSize.toLong(), totalBytes - total).toInt()).toLong()
                if (count == -1L || cancelled) break
                total += writeChunk(buf, total, count.toInt())
            }
        }
        // When per-write flushing is off, a single flush at the end pushes out everything written.
        if (!flushEachWrite) {
            output.flush()
        }
        start = System.currentTimeMillis() - start
        // Only a sized copy cut short by end of stream fails. A cancelled sized copy leaves count
        // unchanged and returns -1 instead.
        if (totalBytes != -1L && count == -1L) {
            throw IOException("Encountered EOF, could not transfer " + totalBytes + " bytes")
        }
        return if (cancelled) -1 else total
    }

    @Throws(IOException::class)
    private fun writeChunk(buf: ByteArray, total: Long, count: Int): Long {
        output.write(buf, EMPTY_OFFSET, count)
        if (flushEachWrite) output.flush()
        // The value reported is cumulative: for the 4, 4, 2 example the listener sees 4, 8 and 10.
        listener.reportProgress(total + count)
        return count.toLong()
    }

    interface ProgressListener {
        /** Update transfer progress status */
        fun reportProgress(transferred: Long)
    }

    /** Listener that ignores progress */
    object NoOpProgressListener : ProgressListener {
        override fun reportProgress(transferred: Long) {}
    }

    companion object {
        private val EMPTY_OFFSET = 0
    }
}
