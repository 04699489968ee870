/*
 * Checks StringCoder's two directions. Encoding must remove the semicolon, open bracket and
 * closing brace that frame messages, and decoding must give the text back. Plain text passes
 * through unchanged, a semicolon becomes %3B, and a percent sign without two hex digits after it
 * is left as it is.
 */
package com.alvevel.chat.messageio

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class StringCoderTest {

    @Test
    fun aValueWithTheFrameMarksComesBackWhole() {
        // The input holds a literal "%3B", so decoding must restore it as typed rather than turn
        // it into a semicolon.
        val text = "a;b {c} 100% %3B ;;} {{ é\n|p|"
        val encoded = StringCoder.encode(text)
        assertFalse(encoded.contains(StringCoder.semicolon))
        assertFalse(encoded.contains(StringCoder.openBracket))
        assertFalse(encoded.contains("}"))
        assertEquals(text, StringCoder.decode(encoded))
    }

    @Test
    fun plainTextIsWrittenAsItIs() {
        assertEquals("hello|rd", StringCoder.encode("hello|rd"))
        assertEquals("a%3Bb", StringCoder.encode("a;b"))
    }

    @Test
    fun aPercentWithoutTwoHexDigitsIsKept() {
        assertEquals("50% off %", StringCoder.decode("50% off %"))
        assertEquals("%zz", StringCoder.decode("%zz"))
    }
}
