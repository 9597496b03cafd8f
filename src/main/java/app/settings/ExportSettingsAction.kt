package app.settings

import android.content.Context

/**
 * Same as SaveFileAction, but exports the given content string rather than the stored hosts.
 */
class ExportSettingsAction(
    private val fragment: SettingsBackupFragment,
    private val context: Context,
    private val fileName: String,
    private val content: String,
) : () -> Unit? {
    // Returns null when no file creator has been registered yet
    override fun invoke(): Unit? {
        return fragment.fileCreator?.createFile(
            context,
            fileName,
            ExportFileCallbackWithContent(fileName, fragment, content),
        )
    }
}
