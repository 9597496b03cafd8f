package app.ui.picker.callbacks

/**
 * Marker interface with no members; it only tags implementing types.
 */
interface Tagged
