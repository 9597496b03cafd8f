package com.alsarex.adminhands.ui.activities.result

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContract
import app.billing.FileChooser
import app.callback.UriFileListener
import app.upload.picker.DocumentPickerContract

class SingleFilePickerObserver(registry: ActivityResultRegistry, context: Context) :
    AbstractFilePickerObserver<UriFileListener>(registry, context) {

    override fun isPickerAvailable(context: Context): Boolean {

        return FileChooser.hasActivityFor(context, Intent(Intent.ACTION_OPEN_DOCUMENT).
            putExtra(Intent.EXTRA_MIME_TYPES, emptyArray<String>()).
            setType("*/*"))

    }

    /**
     * @return system's documents picker contract
     */
    override fun contract(): ActivityResultContract<String, Uri?> {
        return DocumentPickerContract()
    }

    override fun handleUri(uri: Uri?) {

        // A null URI ends here, so handleUri never passes null to the listener.
        if (uri == null) {
            return
        }

        resultListener?.onUriPicked(uri)

    }

    override fun keyName(): String {
        return "SingleFilePickerObserver"
    }

}
