package app.ui.picker.callbacks

import app.callback.FileListener

/**
 * Marker for types that are parameterised by a kind of FileListener.
 */
interface Provider<T: FileListener>
