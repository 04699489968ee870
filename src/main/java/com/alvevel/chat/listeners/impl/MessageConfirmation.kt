/*
 * Answers each PP message with an MDS status message sent through the held client; every other
 * message type is ignored.
 */
package com.alvevel.chat.listeners.impl

import com.alvevel.chat.client.Client
import com.alvevel.chat.listeners.IChatListener
import com.alvevel.chat.message.Message
import com.alvevel.chat.message.messagetype.MessageType
import com.alvevel.chat.message.messagetype.MessageTypeValue
import com.alvevel.chat.messageio.MessageIO

class MessageConfirmation(var client: Client) : IChatListener {
    override fun handle(message: Message) {
        val type = message.msgType
        if (type == MessageType.PP) {
            val mTypeValue = MessageTypeValue.getStatusValue(message, "dlv")
            // to and from are swapped, so the reply is addressed to the original sender and
            // carries the status value built with "dlv".
            val mDs = Message(message.to, message.from, MessageType.MDS, mTypeValue)
            mDs.printStruct()
            MessageIO.sendMessage(client, mDs)
        }
    }

}
