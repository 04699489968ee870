/*
 * Base listener contract: handle receives one Message to process.
 */
package com.alvevel.chat.listeners

import com.alvevel.chat.message.Message

interface IGenericMessagesListener {
    fun handle(message: Message)
}
