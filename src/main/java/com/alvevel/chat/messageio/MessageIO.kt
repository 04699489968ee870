/*
 * Sends chat and call messages over the client's socket and turns incoming strings into Message
 * objects through MessageParser. Chat messages are serialized, wrapped in SocketIOMessage and
 * emitted as "chat_message", while call signals are emitted unchanged as "call_message". Each send
 * returns 0 once it has emitted and 1 otherwise.
 */
package com.alvevel.chat.messageio

import com.base.utils.AppLog
import com.alvevel.chat.client.Client
import com.alvevel.chat.message.Message
import com.alvevel.chat.message.SocketIOMessage

object MessageIO {

    private const val SENT_SUCCESS = 0
    private const val SENT_FAIL = 1

    fun sendMessage(client: Client, msg: Message): Int {
        return sendMessage(client, MessageParser.serialize(msg))
    }

    /**
     * Returns SENT_FAIL, without trying to reconnect, when the message is null or the socket is
     * disconnected.
     */
    fun sendMessage(client: Client, message: String?): Int {
        var result = SENT_FAIL
        message?.also {
            if (client.socket.connected()) {
                AppLog.i(message)
                val decryptedMessage = SocketIOMessage(message)
                client.socket.emit("chat_message", decryptedMessage.toString())
                result = SENT_SUCCESS
            }
        }
        return result
    }

    /**
     * Locks on the MessageIO object. A disconnected socket triggers connect(), but the call still
     * returns SENT_FAIL, so the caller has to resend once the socket is connected.
     */
    @Synchronized
    fun sendCallMessage(authenSuccess: Boolean, client: Client, message: String?): Int {
        var result = SENT_FAIL
        if (message != null) {
            // Check if authentication is successful and the socket is connected
            if (authenSuccess && client.socket.connected()) {
                AppLog.i("Signal Sent: $message")
                client.socket.emit("call_message", message)
                result = SENT_SUCCESS
            } else if (!client.socket.connected()) {
                // If the socket is not connected, establish a connection
                client.socket.connect()
            }
        }
        return result
    }

    fun readMessage(message: String): Message? {
        return MessageParser.parse(message)
    }
}
