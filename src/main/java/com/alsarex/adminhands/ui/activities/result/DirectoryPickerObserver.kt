/*
 * Lets the user choose a directory: when an activity handles ACTION_OPEN_DOCUMENT_TREE, onCreate
 * registers an OpenDocumentTree launcher under a fixed key and showPicker launches it. Otherwise
 * showPicker opens FileChooserDialog in directory mode. The listener passed to showPicker is kept
 * in resultListener, and on the system path the launcher must be registered in onCreate before
 * showPicker uses it.
 */
package com.alsarex.adminhands.ui.activities.result

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.DocumentsContract
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.billing.FileChooser
import app.callback.UriFileListener
import app.ui.picker.callbacks.DirectoryPickerFileListener
import app.ui.picker.callbacks.DirectoryPickerUriListener
import app.util.dialog.FileChooserDialog
import com.alsarex.adminhands.R
import app.ui.picker.callbacks.Tagged

class DirectoryPickerObserver(
    private val registry: ActivityResultRegistry, context: Context
) : DefaultLifecycleObserver, Tagged {

    private val available: Boolean = FileChooser.hasActivityFor(context, Intent(Intent.ACTION_OPEN_DOCUMENT_TREE).apply {

        // On API levels below 26 the probe intent carries no initial-URI extra, because
        // DocumentsContract.EXTRA_INITIAL_URI was added in API 26.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            return@apply
        }

        Uri.EMPTY?.let {
            putExtra(DocumentsContract.EXTRA_INITIAL_URI, it)
        }

    })

    /**
     * Its input is the optional starting location of the tree picker.
     */
    internal lateinit var openDocumentTreeLauncher: ActivityResultLauncher<Uri?>
    @JvmField
    var resultListener: UriFileListener? = null

    override fun onCreate(owner: LifecycleOwner) {
        if (available) {
            openDocumentTreeLauncher = registry.register(
                "DirectoryPickerObserver",
                owner,
                ActivityResultContracts.OpenDocumentTree(),
                DirectoryPickerUriListener(this)
            )
        }
    }

    override fun onStart(owner: LifecycleOwner) {}

    override fun onResume(owner: LifecycleOwner) {}

    override fun onPause(owner: LifecycleOwner) {}

    override fun onStop(owner: LifecycleOwner) {}

    override fun onDestroy(owner: LifecycleOwner) {}

    /**
     * Opens the system directory-tree picker, or the in-app folder chooser when there is none;
     * both report to listener.
     */
    fun showPicker(context: Context, listener: UriFileListener) {
        // Replaces any listener from an earlier call.
        resultListener = listener
        if (available) {
            // A null input opens the picker without a starting location.
            openDocumentTreeLauncher.launch(null)
            return
        }
        FileChooserDialog(FileChooserDialog.Options(context).apply {
            // Switches the dialog to selecting folders rather than files.
            selectDirectory = true
            fileIconRes = R.drawable.ic_chooser_file
            directoryIconRes = R.drawable.ic_chooser_folder
            callback = DirectoryPickerFileListener(this@DirectoryPickerObserver)
        }).show()
    }

}
