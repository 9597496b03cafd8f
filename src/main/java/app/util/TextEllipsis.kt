/*
 * Cuts a string to maxLength characters and appends "...", e.g. "abcdef" with 4 gives "abcd...".
 */
@file:JvmName("TextEllipsis")

package app.util

/**
 * Truncate long string with ellipsis.
 */
public fun truncate(string: String, maxLength: Int): String {
    return if (string.length > maxLength)
        string.substring(0, maxLength) + "..."
    else string
}
