/*
 * Wraps an existing message as a presence update with type PRC; the value "ol" means online.
 */
package com.alvevel.chat.message

import com.alvevel.chat.message.messagetype.MessageType

data class PresentationMessage(private val message: Message): Message(message.id, message.from, message.to, MessageType.PRC, message.value, message.originTime, message.serverTime, message.destinationTime, message.fileStatus) {
    fun isOnline() = value == "ol"
}
