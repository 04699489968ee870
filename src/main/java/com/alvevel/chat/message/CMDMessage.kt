package com.alvevel.chat.message

import com.alvevel.chat.message.messagetype.MessageType

/**
 * Message of type CMD wrapping another message
 */
data class CMDMessage(private val message: Message) : Message(
    message.id,
    message.from,
    message.to,
    MessageType.CMD,
    message.value,
    message.originTime,
    message.serverTime,
    message.destinationTime,
    message.fileStatus
)
