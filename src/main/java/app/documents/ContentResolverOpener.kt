package app.documents

import android.database.Cursor
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import com.alsarex.adminhands.actions.ActionsService
import app.transfer.listener.DocumentProvider
import java.io.InputStream
import java.io.OutputStream

/**
 * Routes document access through the service's ContentResolver.
 */
class ContentResolverOpener(private val service: ActionsService) : DocumentProvider {
    override fun getDocumentFile(uri: Uri?) = DocumentFile.fromSingleUri(service, uri!!)
    override fun getDocumentFileTree(uri: Uri?) = DocumentFile.fromTreeUri(service, uri!!)
    override fun openInputStream(uri: Uri?): InputStream? = service.contentResolver.openInputStream(uri!!)
    override fun openOutputStream(uri: Uri?): OutputStream? = service.contentResolver.openOutputStream(uri!!)
    /**
     * Selection, its arguments and the sort order are not forwarded to the resolver.
     */
    override fun query(uri: Uri?, projection: Array<String?>?, selection: String?, selectionArgs: Array<String?>?, sortOrder: String?): Cursor? = service.contentResolver.query(uri!!, projection, null, null, null)
}
