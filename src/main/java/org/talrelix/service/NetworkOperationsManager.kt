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
 * Holds the long file operations that TerminalManager runs for the file browser: one downloader,
 * one uploader of local files, one uploader of content Uris and one deleter.
 */
object NetworkOperationsManager {
    @JvmField
    val b: Lazy<FileDeleter> = lazy { FileDeleter() }
    @JvmField
    var c: FileDownloader? = null
    @JvmField
    var d: UriUploader? = null
    @JvmField
    var e: FileUploader? = null

    /** keepAlive is the "write directly" setting: files are written under their own name. */
    fun initNetworkOperations(context: Context, keepAlive: Boolean) {
        c = FileDownloader(context, keepAlive)
        d = UriUploader(context, keepAlive)
        e = FileUploader(context, keepAlive)
    }

    /** Downloads the files into a plain folder (mode 1), e.g. for opening or editing them. */
    fun newFileTransferOperation(transport: TransferClient, toDir: File, files: List<DirectoryListing.FileEntry>, lsi: LoadingState) {
        val downloader = c ?: return
        if (files.isEmpty()) return
        downloader.mode = 1
        downloader.fileList = files
        downloader.toDirFile = toDir
        downloader.start(transport, lsi)
        downloader.resolveFile(0)
    }

    /** The Replace/Skip answers of the running download. */
    fun getActiveSession(): ConnectionCallback? = c?.transferListener

    /** The Replace/Skip answers of the running upload: of Uris when uri is true, else of files. */
    fun getSessionFor(uri: Boolean): ConnectionCallback? = if (uri) d?.controller else e?.controller
}
