package com.alvevel.chat.message.messagetype

import com.alvevel.chat.message.Message

/**
 * Builds the values of status (MDS) and command (CMD) messages. A status value is
 * "<message id>|<status>", the same form Message.makeReadMessage writes.
 */
object MessageTypeValue {
    private const val SEPARATOR = "|"

    fun getStatusValue(messageId: String, status: String): String {
        return messageId + SEPARATOR + status
    }

    fun getStatusValue(message: Message, status: String): String {
        return getStatusValue(message.id, status)
    }

    /**
     * Asks the server for one friend's status, in the "<command>&<user>" form of the block
     * commands.
     */
    fun CMD_getValue_FriendStatus(friendUsername: String): String {
        return "fs&$friendUsername"
    }
}
