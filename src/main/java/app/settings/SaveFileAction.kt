package app.settings

import android.content.Context

/**
 * Starts a file-creation request that exports the hosts via ExportFileCallback once a location is
 * picked.
 */
class SaveFileAction(
    private val fragment: SettingsBackupFragment,
    private val context: Context,
    private val fileName: String,
) : () -> Unit? {
    // Returns null when no file creator has been registered yet
    override fun invoke(): Unit? {
        return fragment.fileCreator?.createFile(
            context,
            fileName,
            ExportFileCallback(fileName, fragment),
        )
    }
}
