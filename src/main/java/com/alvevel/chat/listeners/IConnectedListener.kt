/*
 * Connection callback: implementers supply onConnected, while handle defaults to doing nothing.
 */
package com.alvevel.chat.listeners

import com.alvevel.chat.message.Message

interface IConnectedListener : IGenericMessagesListener {
    fun onConnected()

    override fun handle(message: Message) {
        /* no-op */
    }
}
