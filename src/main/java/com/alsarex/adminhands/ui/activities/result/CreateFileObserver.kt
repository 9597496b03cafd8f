/*
 * Lets the user create a new file: as a lifecycle observer it registers a CreateDocument launcher
 * in onCreate when some activity handles ACTION_CREATE_DOCUMENT. createFile then launches that
 * launcher with a suggested name, or opens FileChooser's in-app chooser when no such activity
 * exists. createFile keeps the listener in resultListener for the callback objects built with this
 * observer, and on the system path onCreate must have run before createFile.
 */
package com.alsarex.adminhands.ui.activities.result

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.billing.FileChooser
import app.callback.UriPathListener
import app.ui.picker.callbacks.CreateFileDirListener
import app.ui.picker.callbacks.CreateFileUriListener

class CreateFileObserver(
    private val registry: ActivityResultRegistry, context: Context
) : DefaultLifecycleObserver {

    private val available: Boolean = FileChooser.hasActivityFor(context, Intent(Intent.ACTION_CREATE_DOCUMENT).
            setType("*/*").
            putExtra(Intent.EXTRA_TITLE, ""))

    internal lateinit var createFileLauncher: ActivityResultLauncher<String>
    @JvmField
    internal var resultListener: UriPathListener? = null

    override fun onCreate(owner: LifecycleOwner) {
        if (available) {
            createFileLauncher = registry.register(
                    "CreateFileObserver",
                    owner,
                    ActivityResultContracts.CreateDocument(),
                    CreateFileUriListener(this)
            )
        }
    }

    override fun onStart(owner: LifecycleOwner) {}

    override fun onResume(owner: LifecycleOwner) {}

    override fun onPause(owner: LifecycleOwner) {}

    override fun onStop(owner: LifecycleOwner) {}

    override fun onDestroy(owner: LifecycleOwner) {}

    /**
     * @param fileName suggested name of the file to create
     */
    fun createFile(context: Context, fileName: String, resultListener: UriPathListener) {

        this.resultListener = resultListener

        if (available) {
            // The return skips the in-app chooser.
            return createFileLauncher.launch(fileName)
        }
        FileChooser.showFileChooser(context, true, CreateFileDirListener(this))

    }

}
