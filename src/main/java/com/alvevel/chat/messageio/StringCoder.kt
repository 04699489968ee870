package com.alvevel.chat.messageio

/**
 * The marks of the frame format "{id;from;to;type;value;origin;server;destination}" and the
 * escaping of the value field. encode writes '%' and the marks ';', '{' and '}' as '%' followed by
 * two hex digits ("a;b" becomes "a%3Bb"), so the value never breaks the frame; decode reverses it.
 */
object StringCoder {
    const val openBracket = "{"
    /** Also used as a regex by MessageParser's split. */
    const val semicolon = ";"
    /** Stands for an absent time; never part of a date. */
    const val blankChar = "#"

    private const val ESCAPE = '%'
    private val escaped = charArrayOf(ESCAPE, ';', '{', '}')

    fun encode(value: String): String {
        val builder = StringBuilder(value.length)
        for (c in value) {
            if (c in escaped) {
                builder.append(ESCAPE).append(String.format("%02X", c.code))
            } else {
                builder.append(c)
            }
        }
        return builder.toString()
    }

    /**
     * A '%' not followed by two hex digits is kept as it is.
     */
    fun decode(value: String): String {
        val builder = StringBuilder(value.length)
        var i = 0
        while (i < value.length) {
            val c = value[i]
            val code = if (c == ESCAPE && i + 2 < value.length && isHex(value[i + 1]) && isHex(value[i + 2])) {
                value.substring(i + 1, i + 3).toInt(16)
            } else null
            if (code != null) {
                builder.append(code.toChar())
                i += 3
            } else {
                builder.append(c)
                i++
            }
        }
        return builder.toString()
    }

    private fun isHex(c: Char): Boolean = c in '0'..'9' || c in 'A'..'F' || c in 'a'..'f'
}
