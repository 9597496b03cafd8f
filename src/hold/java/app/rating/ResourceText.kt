package app.rating

import android.content.res.Resources
import android.text.TextUtils

import java.io.Serializable

class ResourceText : Serializable {
    // Holder of text
    var text: String? = null

    // Holder of resource id
    var resId: Int = 0

    /**
     * Non-empty text wins over resId; a resId of 0 means no resource, so the result is null when
     * both are unset.
     */
    fun resolveText(resources: Resources): String? {
        return if (TextUtils.isEmpty(text)) {
            if (resId == 0) {
                null
            } else resources.getString(resId)

        } else {
            text
        }
    }

    // The argument is ignored; the stored text is always cleared
    fun clearText(text: String?) {
        this.text = null
    }
}
