package app.filter

import android.text.InputFilter
import android.text.Spanned

class PortRangeFilter : InputFilter {

    /**
     * Rejects any edit whose resulting text is not a port number between 1 and 65535.
     */
    override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
        try {
            val newVal: String = (dest.toString().substring(0,dstart)
                    + dest.toString().substring(dend, dest.toString().length))
            // Builds the text as it would be after the edit; an empty or non-numeric result throws
            // and falls through to rejection.
            val input = (newVal.substring(0,dstart) + source + newVal.substring(dstart, newVal.length)).toInt()
            if (input in 1..65535) return null
        } catch (nfe: NumberFormatException) {}
        // Returning an empty string discards the typed input.
        return ""
    }
}
