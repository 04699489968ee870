/*
 * Rewraps any message as an AUTH message, copying every field except the type; isAuthentication
 * checks whether the value equals "s".
 */
package com.alvevel.chat.message

import com.alvevel.chat.message.messagetype.MessageType

/**
 * Message of type AUTH wrapping another message
 */
data class AuthenticationMessage(private val message: Message) : Message(
    message.id,
    message.from,
    message.to,
    MessageType.AUTH,
    message.value,
    message.originTime,
    message.serverTime,
    message.destinationTime,
    message.fileStatus
) {
    fun isAuthentication() = value == "s"
}
