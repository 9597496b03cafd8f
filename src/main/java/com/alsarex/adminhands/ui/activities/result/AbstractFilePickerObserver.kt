/*
 * Base for single-file pickers: as a lifecycle observer it registers a system document-picker
 * launcher with an ActivityResultRegistry when the subclass reports the picker is available, and
 * otherwise falls back to an in-app FileChooserDialog. Subclasses supply the availability check,
 * the contract and handleUri. The launcher is registered in onCreate under keyName(), so onCreate
 * must run before pickFile on the system path. pickFile stores the caller's listener in
 * resultListener, and the callback objects built with this observer can reach it there.
 */
package com.alsarex.adminhands.ui.activities.result

import android.content.Context
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContract
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.callback.FileListener
import app.ui.picker.callbacks.AbstractFilePickerFileListener
import app.ui.picker.callbacks.FilePickerUriListener
import app.ui.picker.callbacks.Labeled
import app.ui.picker.callbacks.Provider
import app.util.dialog.FileChooserDialog
import app.util.dialog.RegexFileFilter
import com.alsarex.adminhands.R

abstract class AbstractFilePickerObserver<T : FileListener>(
    private val registry: ActivityResultRegistry, context: Context
) : DefaultLifecycleObserver, Provider<T>, Labeled {

    /**
     * Assigned only in onCreate when the picker is available; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var openDocumentLauncher: ActivityResultLauncher<String>

    @JvmField
    var resultListener: T? = null

    /**
     * Computed on first read, normally in onCreate, and then reused by pickFile, so both methods
     * take the same path.
     */
    private val available by lazy {
        isPickerAvailable(context)
    }

    override fun onCreate(owner: LifecycleOwner) {
        if (available) {
            openDocumentLauncher = registry.register(
                keyName(),
                owner,
                contract(),
                FilePickerUriListener(this)
            )
        }
    }

    override fun onStart(owner: LifecycleOwner) {}

    override fun onResume(owner: LifecycleOwner) {}

    override fun onPause(owner: LifecycleOwner) {}

    override fun onStop(owner: LifecycleOwner) {}

    override fun onDestroy(owner: LifecycleOwner) {}

    /**
     * @param mimeFilter a list of acceptable MIME types(e.g. "image/jpeg", "image/png", "application/pdf")
     * @param regexMask a regular expression(e.g. "(?im)^.+\\.(jpg|png|pdf)$") to filter(e.g. emulator and unsupported devices by system pickers)
     */
    fun pickFile(context: Context, mimeFilter: List<String>?, regexMask: String?, resultListener: T) {

        // Overwrites any earlier listener, so only the listener from the most recent pickFile call
        // is kept.
        this.resultListener = resultListener

        if (available) {
            // Returning the Unit from launch skips the dialog below. The MIME types are joined
            // with spaces into the single String input the contract takes, e.g. "image/png" and
            // "application/pdf" are each appended followed by a space; a null or empty filter
            // appends nothing.
            return openDocumentLauncher.launch(mimeFilter.let { mediaTypes ->
                var s = ""
                if (!mediaTypes.isNullOrEmpty()) {
                    for (m in mediaTypes) {
                        s += "$m "
                    }
                    s.dropLast(1)
                }
                s
            })
        }
        val dialog = FileChooserDialog(FileChooserDialog.Options(context).run {
            fileIconRes = R.drawable.ic_chooser_file
            directoryIconRes = R.drawable.ic_chooser_folder
            callback = AbstractFilePickerFileListener(this@AbstractFilePickerObserver)
            // A null or empty mask leaves the dialog unfiltered.
            regexMask.takeIf {
                it.isNullOrEmpty().not()
            }?.let {
                filter = RegexFileFilter(this, it)
            }
            return@run this
        })
        dialog.show()

    }

    abstract fun isPickerAvailable(context: Context): Boolean

    /**
     * @return system's documents picker contract
     */
    abstract fun contract(): ActivityResultContract<String, Uri?>

    abstract fun handleUri(uri: Uri?)

}
