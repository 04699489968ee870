/*
 * Round-trips an authentication message through MessageParser.serialize and parse, and checks two
 * things: the delivery time survives whole at MessageDateFormat's precision, and the file status
 * written after it still reads "1".
 */
package com.alvevel.chat.messageio

import com.alvevel.chat.message.Message
import com.alvevel.chat.util.MessageDateFormat
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Date

class MessageParserTest {

    @Test
    fun anAuthFrameKeepsItsDeliveryTimeWholeBeforeTheFileStatus() {
        val message = Message.makeAuthenMessage("u1", "token")
        // A non-zero millisecond part (123) shows whether the parsed time keeps what
        // MessageDateFormat prints.
        message.destinationTime = Date(1_700_000_000_123)
        val parsed = MessageParser.parse(MessageParser.serialize(message))!!
        assertEquals(MessageDateFormat.format(message.destinationTime!!), parsed.destinationTime?.let { MessageDateFormat.format(it) })
        assertEquals("1", parsed.fileStatus)
    }
}
