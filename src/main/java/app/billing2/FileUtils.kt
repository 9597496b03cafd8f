package app.billing2

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream

/**
 * Common file utilities
 */
object FileUtils {
    /**
     * Read key file to string
     * @param keyFile you want to read to String
     */
    fun readKeyFile(keyFile: File): String {
        val bufferSize = 1024
        return ByteArrayOutputStream(bufferSize).use {
            val file = FileInputStream(keyFile)
            file.copyTo(it, bufferSize)
            // The bytes are decoded with the platform default charset.
            it.toString()
        }
    }
}
