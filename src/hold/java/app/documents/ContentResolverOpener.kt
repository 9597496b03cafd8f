package app.documents

import android.database.Cursor
import android.net.Uri
import com.alsarex.adminhands.actions.ActionsService
import app.transfer.listener.DocumentProvider
import java.io.InputStream
import java.io.OutputStream

/**
 * Routes document access through the service's ContentResolver.
 */
class ContentResolverOpener(private val service: ActionsService) : DocumentProvider {
    override fun getDocumentFile(uri: Uri) = d.l.a.a.f(service, uri)
    override fun getDocumentFileTree(uri: Uri) = d.l.a.a.g(service, uri)
    override fun openInputStream(uri: Uri): InputStream? = service.contentResolver.openInputStream(uri)
    override fun openOutputStream(uri: Uri): OutputStream? = service.contentResolver.openOutputStream(uri)
    /**
     * Selection, its arguments and the sort order are not forwarded to the resolver.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = service.contentResolver.query(uri, projection, null, null, null)
}
