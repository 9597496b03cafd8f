package app.upload.picker

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContract

/**
 * Contract that turns a space-separated MIME type list into a picker intent and returns the picked
 * Uri.
 */
open class DocumentPickerContract : ActivityResultContract<String, Uri?>() {
    override fun createIntent(context: Context, type: String): Intent {
        var intent = intentForType(type)
        val intentList = mutableListOf<Intent>()
        val packageManager = context.packageManager
        val activityList = packageManager.queryIntentActivities(intent, 0)
        // Each resolving activity gets its own copy of the intent, pinned to that component.
        for (app in activityList) {
            val targetIntent = Intent(intent)
            val activityInfo = app.activityInfo
            targetIntent.component = ComponentName(activityInfo.packageName, activityInfo.name)
            intentList.add(targetIntent)
        }
        // A chooser is only built when more than one activity matches; with one or none the plain
        // intent is returned.
        if (intentList.size > 1) {
            intent = Intent.createChooser(intent, "Select source")
            // Offer every matching activity as an initial intent of the chooser.
            intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toTypedArray())
        }
        return intent
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Uri? {
        // A cancelled pick or an empty result yields null rather than throwing.
        if (intent == null || resultCode != Activity.RESULT_OK) return null
        return intent.data
    }

    open fun intentForType(type: String): Intent {
        return openDocumentIntent(type)
    }

    fun openDocumentIntent(type: String): Intent {
        var intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        // The wildcard type is required so the EXTRA_MIME_TYPES list can narrow it; for example,
        // "image/png text/plain" gives two entries.
        intent.type = "*/*"
        // A blank type leaves out the MIME filter, so every document type is offered.
        if (type.isNotBlank()) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, type.split(" ").toTypedArray())
        }
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // Persistable permission lets the caller keep access to the Uri after the picker closes.
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
        return intent
    }
}
