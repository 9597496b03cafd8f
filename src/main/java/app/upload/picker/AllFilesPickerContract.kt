package app.upload.picker

import android.content.Intent

class AllFilesPickerContract : DocumentPickerContract() {
    /**
     * The requested type is ignored, so any document can be picked.
     */
    override fun intentForType(type: String): Intent {
        return openDocumentIntent("")
    }
}
