/*
 * Abstracts Uri-based document access: wrapping single files or trees as DocumentFile, opening
 * input and output streams, and querying for a Cursor. The stream methods declare
 * FileNotFoundException, and all parameters are nullable.
 */
package app.transfer.listener

import android.database.Cursor
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import java.io.FileNotFoundException
import java.io.InputStream
import java.io.OutputStream

interface DocumentProvider {
    fun getDocumentFile(uri: Uri?): DocumentFile?
    fun getDocumentFileTree(uri: Uri?): DocumentFile?
    @Throws(FileNotFoundException::class)
    fun openInputStream(uri: Uri?): InputStream?

    @Throws(FileNotFoundException::class)
    fun openOutputStream(uri: Uri?): OutputStream?

    fun query(
        url: Uri?,
        projection: Array<String?>?,
        selection: String?,
        selectionArgs: Array<String?>?,
        sortOrder: String?
    ): Cursor?
}
