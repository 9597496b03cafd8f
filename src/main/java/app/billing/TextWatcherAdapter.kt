/*
 * Supplies empty bodies for two TextWatcher callbacks, so subclasses need only implement
 * onTextChanged.
 */
package app.billing

import android.text.Editable
import android.text.TextWatcher

abstract class TextWatcherAdapter : TextWatcher {
    override fun afterTextChanged(editable: Editable) {
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }
}
