/*
 * Backup settings screen that offers import, export and export-all menu items and holds the
 * helpers that the export and import callbacks share. onViewCreated registers a file picker and a
 * file creator with the activity's result registry. A picked Uri or file opens a password prompt.
 * importSettings loads the model by path, or by Uri on a worker thread, and hands the result to
 * ImportListener.
 */
package app.settings

import android.net.Uri
import android.os.Bundle
import android.view.View
import app.callback.UriFileListener
import app.common.FetchResultHandler
import app.common.HostsRepository
import app.common.LoadUriTask
import app.util.dialog.SimpleDialog
import app.util.menu.KeyMenuItem
import com.alsarex.adminhands.R
import com.alsarex.adminhands.ui.activities.result.CreateFileObserver
import com.alsarex.adminhands.ui.activities.result.SingleFilePickerObserver
import me.syvavik.common.logger.Logger
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException

class SettingsBackupFragment : BaseSettingsFragment() {
    @JvmField
    var filePicker: SingleFilePickerObserver? = null
    /**
     * Stays null until onViewCreated runs with an attached activity; until then SaveFileAction and
     * ExportSettingsAction do nothing.
     */
    var fileCreator: CreateFileObserver? = null

    override fun buildItems(): List<KeyMenuItem> = listOf(
        KeyMenuItem(0, R.string.settings_import, importClickListener),
        KeyMenuItem(0, R.string.settings_export, exportClickListener),
        KeyMenuItem(0, R.string.settings_export_all, exportAllClickListener),
    )

    @JvmField
    val filePickerListener = ConfirmListener(this)

    val importClickListener = ImportXmlClickListener(this)

    val exportClickListener = ExportHostsXmlClickListener(this)
    val exportAllClickListener = ExportAllClickListener(this)
    @JvmField
    val pickerCallback = object : UriFileListener {
        // A Uri pick passes null as the path, and a file pick passes null as the uri, so the
        // prompt's listener always gets exactly one of the two.
        override fun onUriPicked(uri: Uri) {
            SimpleDialog.showPasswordInput(
                activity,
                R.string.settings_import_prompt,
                RenameDialogListener(
                    null,
                    this@SettingsBackupFragment,
                    uri,
                )
            )
        }

        override fun onFilePicked(file: File) {
            SimpleDialog.showPasswordInput(
                activity,
                R.string.settings_import_prompt,
                RenameDialogListener(
                    file.absolutePath,
                    this@SettingsBackupFragment,
                    null,
                )
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let {
            // Both observers use the activity's result registry and follow the fragment's
            // lifecycle; if activity is null, neither is created.
            filePicker = SingleFilePickerObserver(it.activityResultRegistry, it)
                .also(lifecycle::addObserver)
            fileCreator = CreateFileObserver(it.activityResultRegistry, it)
                .also(lifecycle::addObserver)
        }
    }

    companion object {
        @JvmField
        val XML_MIME_TYPES = listOf("text/xml", "application/xml")

        @JvmStatic
        fun importSettings(fragment: SettingsBackupFragment, path: String?, uri: Uri?, password: String) {
            fragment.context?.let { context ->
                val progressDialog = SimpleDialog.createMessage(
                    fragment.activity,
                    fragment.getString(com.alsarex.adminhands.R.string.loading)
                )
                progressDialog.show()
                val listener = ImportListener(fragment, progressDialog)
                when {
                    path != null -> HostsRepository.loadModelFrom(
                        context,
                        path,
                        password,
                        listener
                    )
                    uri != null -> {
                        // Loading from a Uri runs on a new plain Thread; FetchResultHandler wraps
                        // the listener.
                        val worker = Thread(LoadUriTask(context, uri, password, FetchResultHandler(listener)))
                        worker.start()
                    }
                }
            }
        }

        fun writeContentToUri(fragment: SettingsBackupFragment, content: String, uri: Uri) {
            // If there is no context or the resolver returns no stream, writer stays null and the
            // method returns without writing or throwing.
            var writer: BufferedWriter? = null
            try {
                writer = fragment.context?.contentResolver
                    ?.openOutputStream(uri)
                    ?.writer()
                    ?.buffered()
                writer?.write(content)
            } finally {
                // Closing flushes the buffered text; an IOException from it is only logged, so the
                // caller still sees success.
                try {
                    writer?.close()
                } catch (e: IOException) {
                    Logger.warn("Error in closing file: $e")
                }
            }
        }

        fun writeContentToFile(fragment: SettingsBackupFragment, content: String, path: String) {
            var writer: BufferedWriter? = null
            try {
                // FileWriter below replaces any existing content, so an earlier file at path is
                // overwritten rather than appended to.
                File(path).let {
                    if (!it.exists()) {
                        it.createNewFile()
                    }
                }
                writer = BufferedWriter(FileWriter(path))
                writer.write(content)
            } finally {
                try {
                    writer?.close()
                } catch (e: IOException) {
                    Logger.warn("Error in closing file: $e")
                }
            }
        }

        /**
         * Logs the exception and shows a generic error dialog; the message text is the same for
         * every failure.
         */
        fun showCopyError(fragment: SettingsBackupFragment, e: Exception) {
            Logger.warn("Error in copying while exporting: $e")
            SimpleDialog.showMessage(
                fragment.activity,
                fragment.getString(R.string.error_unknown)
            )
        }

        /**
         * Gives the same output as showCopyError and is used by ExportFileCallbackWithContent.
         */
        fun showExportError(fragment: SettingsBackupFragment, e: Exception) {
            Logger.warn("Error in copying while exporting: $e")
            SimpleDialog.showMessage(
                fragment.activity,
                fragment.getString(R.string.error_unknown)
            )
        }
    }
}
