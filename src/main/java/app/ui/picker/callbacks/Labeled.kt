package app.ui.picker.callbacks

/**
 * Anything that exposes a display label as a string.
 */
interface Labeled {
    fun keyName(): String
}
