/*
 * Converts Message objects to and from a bracketed, semicolon-separated text form. serialize
 * writes the id, from, to, type, StringCoder-encoded value, origin time, server time and
 * destination time in that order. StringCoder.blankChar marks absent values, and only AUTH
 * messages get an extra file-status field of "1". deserialize splits on the same separator, reads
 * the fields by the Index_ constants and returns null when any step throws.
 */
package com.alvevel.chat.messageio

import com.alvevel.chat.message.Message
import com.alvevel.chat.message.messagetype.MessageType
import com.alvevel.chat.util.MessageDateFormat
import java.util.Date
import java.util.regex.Pattern
import kotlin.text.Regex

object MessageParser {
    private const val Index_ID = 0
    private const val Index_From = 1
    private const val Index_To = 2
    private const val Index_MsgType = 3
    private const val Index_Value = 4
    private const val Index_OriginTime = 5
    private const val Index_ServerTime = 6
    private const val Index_DestinationTime = 7
    private const val Index_FileStatus = 8

    private const val msgPattern = "\\{[^}]+\\}"
    private val pattern: Pattern = Pattern.compile(msgPattern)

    /**
     * Example: a non-AUTH message produces eight fields closed by "}", while an AUTH message
     * produces nine ending in ";1}", which is what lets deserialize read a file status.
     */
    fun serialize(msg: Message): String {
        val builder = StringBuilder()
        val value = StringCoder.encode(msg.value ?: "")

        builder.apply {
            append(StringCoder.openBracket)
            append(msg.id)
            append(StringCoder.semicolon)
            append(msg.from)
            append(StringCoder.semicolon)
            append(msg.to)
            append(StringCoder.semicolon)
            append(msg.msgType.toString())
            append(StringCoder.semicolon)
            append(value)
            append(StringCoder.semicolon)

            // Format originTime
            msg.originTime?.apply {
                append(MessageDateFormat.format(this))
            } ?: run {
                append(StringCoder.blankChar)
            }
            append(StringCoder.semicolon)

            // Format server time
            if (msg.serverTime != 0L) {
                // A server time of 0 is treated as unset and written as the blank marker.
                append(msg.serverTime)
            } else {
                append(StringCoder.blankChar)
            }
            append(StringCoder.semicolon)

            // Format destinationTime
            msg.destinationTime?.apply {
                append(MessageDateFormat.format(this))
            } ?: run {
                append(StringCoder.blankChar)
            }

            // handle case auth -> append file status
            if (msg.msgType != MessageType.AUTH) {
                append("}")
            } else {
                append(StringCoder.semicolon)
                // append file status
                append("1}")
            }
        }

        return builder.toString()
    }

    private fun deserialize(str: String): Message? {
        try {
            // Trailing empty pieces are dropped. A string with fewer than eight fields makes an
            // index lookup throw, and the outer catch turns that into null.
            val msg: Array<String> = str.split(Regex(StringCoder.semicolon))
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()
            // Drops the leading opening bracket from the id field.
            val id = msg[Index_ID].substring(1)
            val from = msg[Index_From]
            val to = msg[Index_To]
            val msgTypeStr = msg[Index_MsgType]
            // An unknown or malformed type name falls back to PP instead of failing the whole
            // parse.
            var msgType = MessageType.PP
            try {
                msgType = MessageType.valueOf(msgTypeStr)
            } catch (ignored: Exception) {
            }

            val value = StringCoder.decode(msg[Index_Value])

            // convert originTime
            val originTimeStr = msg[Index_OriginTime]
            var originTime: Date? = null
            // Origin time stays null when the field is empty or contains the blank marker.
            if (!originTimeStr.contains(StringCoder.blankChar) && originTimeStr.isNotEmpty()) {
                originTime = MessageDateFormat.parse(originTimeStr)
            }

            val time = msg[Index_ServerTime]
            // A blank, empty or non-numeric server time defaults to the current clock time.
            var serverTime = System.currentTimeMillis()
            if (time != StringCoder.blankChar && time.isNotEmpty()) {
                try {
                    serverTime = time.toLong()
                } catch (ignored: Exception) {
                }

            }

            // convert destinationTime
            var destinationTime: Date? = null
            // Strips the closing brace when this is the final field.
            val deliveredTimeStr = msg[Index_DestinationTime].removeSuffix("}")
            if (deliveredTimeStr != StringCoder.blankChar && deliveredTimeStr.isNotEmpty()) {
                destinationTime = MessageDateFormat.parse(deliveredTimeStr)
            }

            //get  file status
            var fileStatus = ""
            // Only nine-field strings, such as serialized AUTH messages, carry a file status;
            // otherwise it stays empty.
            if (msg.size >= 9)
                fileStatus = msg[Index_FileStatus].replace("}", "")

            return Message(id, from, to, msgType, value, originTime, serverTime, destinationTime, fileStatus)
        } catch (e: Exception) {
            return null
        }
    }

    fun parse(message: String): Message? {
        return deserialize(message)
    }

}
