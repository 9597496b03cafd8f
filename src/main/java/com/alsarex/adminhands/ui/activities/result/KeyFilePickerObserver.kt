package com.alsarex.adminhands.ui.activities.result

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.activity.result.ActivityResultRegistry
import androidx.documentfile.provider.DocumentFile
import androidx.activity.result.contract.ActivityResultContract
import app.billing.FileChooser
import app.billing.writeTextFile
import app.callback.FileListener
import app.upload.picker.AllFilesPickerContract
import com.alsarex.adminhands.App
import java.io.ByteArrayOutputStream
import java.io.File

class KeyFilePickerObserver(registry: ActivityResultRegistry, context: Context) :
    AbstractFilePickerObserver<FileListener>(registry, context) {

    override fun isPickerAvailable(context: Context): Boolean {

        return FileChooser.hasActivityFor(context, Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            type = "*/*"
        })

    }

    /**
     * @return system's documents picker contract
     */
    override fun contract(): ActivityResultContract<String, Uri?> {
        return AllFilesPickerContract()
    }

    override fun handleUri(uri: Uri?) {

        // A null URI, as returned when the picker is cancelled, ends here without calling the
        // listener.
        if (uri == null) {
            return
        }

        val contentResolver = App.app.contentResolver
        // Reads the whole document into memory in 1024-byte chunks; if the stream cannot be
        // opened, the text stays empty.
        val text = ByteArrayOutputStream(1024).use {
            contentResolver.openInputStream(uri)?.copyTo(it, 1024)
            return@use it.toString()
        }

        // falls back to the last path segment when the document has no display name
        val fileName = (DocumentFile.fromSingleUri(App.app, uri)?.name ?: "").ifEmpty {
            // A trailing slash is removed first, so a segment such as "primary:ssh/id_rsa" yields
            // "id_rsa".
            val path = uri.lastPathSegment!!
            (if (path.last() == '/') path.dropLast(1) else path).substringAfterLast('/')
        }

        // A write failure is only logged, and the listener is then not called.
        val file: File? = try {
            writeTextFile(App.app, text, fileName)
        } catch (e: Exception) {
            Log.d("KeyFPickerObserver", "error while copying file to cache, $e")
            null
        }

        file?.also { resultListener?.onFilePicked(it) }
    }

    override fun keyName(): String {
        return "KeyFilePickerObserver"
    }

}
