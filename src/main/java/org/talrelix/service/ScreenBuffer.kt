package org.talrelix.service

/**
 * A plain stand-in for a terminal emulator (no served library offers one with this API): it keeps
 * the session's output as lines of text. Printable text, CR, LF, backspace and tab are applied;
 * escape sequences (CSI, OSC and two-byte ESC sequences) are consumed and dropped, as are other
 * control characters. Only the last [maxLines] lines are kept.
 */
class ScreenBuffer(private val maxLines: Int = 1000) {
    private val lines = ArrayList<StringBuilder>()
    private var column = 0

    // 0 text, 1 after ESC, 2 inside CSI, 3 inside OSC, 4 ESC inside OSC
    private var escState = 0

    init {
        lines.add(StringBuilder())
    }

    @Synchronized
    fun append(text: CharSequence) {
        for (ch in text) {
            put(ch)
        }
    }

    private fun put(ch: Char) {
        when (escState) {
            1 -> {
                escState = when (ch) {
                    '[' -> 2
                    ']' -> 3
                    else -> 0
                }
                return
            }
            2 -> {
                // parameters and intermediates run until a final byte in @..~
                if (ch in '@'..'~') escState = 0
                return
            }
            3 -> {
                if (ch == '\u0007') escState = 0 else if (ch == '\u001b') escState = 4
                return
            }
            4 -> {
                escState = if (ch == '\\') 0 else 3
                return
            }
        }
        val line = lines[lines.size - 1]
        when (ch) {
            '\u001b' -> escState = 1
            '\r' -> column = 0
            '\n' -> {
                lines.add(StringBuilder())
                column = 0
                while (lines.size > maxLines) lines.removeAt(0)
            }
            '\b' -> if (column > 0) column--
            '\t' -> {
                val next = (column / TAB_WIDTH + 1) * TAB_WIDTH
                while (column < next) write(line, ' ')
            }
            else -> if (ch >= ' ' && ch != '\u007f') write(line, ch)
        }
    }

    private fun write(line: StringBuilder, ch: Char) {
        while (line.length < column) line.append(' ')
        if (column < line.length) line.setCharAt(column, ch) else line.append(ch)
        column++
    }

    /** The whole buffer, lines joined by newlines. */
    @Synchronized
    fun getText(): String = lines.joinToString("\n")

    companion object {
        private const val TAB_WIDTH = 8
    }
}
