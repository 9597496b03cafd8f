package org.talrelix.service

import android.content.Context
import app.billing.DirectoryListing
import app.billing.FileDeleter
import app.billing.FileDownloader
import app.billing.FileUploader
import app.billing.LoadingState
import app.billing.TransferClient
import app.billing.UriUploader
import app.transfer.listener.ConnectionCallback
import java.io.File

/**
 * The long file operations the terminal service runs for the file browser: one downloader, two
 * uploaders (files and content URIs) and a deleter, made by initNetworkOperations.
 */
object NetworkOperationsManager {
    @JvmField
    val fileDeleter: Lazy<FileDeleter> = lazy { FileDeleter() }

    @JvmField
    var downloader: FileDownloader? = null

    @JvmField
    var uriUploader: UriUploader? = null

    @JvmField
    var fileUploader: FileUploader? = null

    /** keepAlive: files are written under their own names rather than through temporary ones. */
    @JvmStatic
    fun initNetworkOperations(context: Context, keepAlive: Boolean) {
        downloader = FileDownloader(context, keepAlive)
        uriUploader = UriUploader(context, keepAlive)
        fileUploader = FileUploader(context, keepAlive)
    }

    /** Downloads files into the directory toDir (the downloader's mode 1). */
    @JvmStatic
    fun newFileTransferOperation(transport: TransferClient, toDir: File,
                                 files: List<DirectoryListing.FileEntry>, lsi: LoadingState) {
        val d = downloader ?: return
        if (files.isEmpty()) return
        d.mode = 1
        d.fileList = files
        d.toDirFile = toDir
        d.start(transport, lsi)
        d.resolveFile(0)
    }

    /** The download's answer to "the file exists": overwrite, skip, or remember the choice. */
    @JvmStatic
    fun getActiveSession(): ConnectionCallback? = downloader?.transferListener

    /** The same for an upload, of content URIs (uri true) or of files. */
    @JvmStatic
    fun getSessionFor(uri: Boolean): ConnectionCallback? =
            if (uri) uriUploader?.controller else fileUploader?.controller
}
