/*
 * Splits presence messages by value: exactly "wt" or "sw" goes to action.chat.typing, and every
 * other value, null included, goes to action.chat.presentation.
 */
package com.alvevel.chat.listeners.impl

import com.base.utils.AppLog
import com.alvevel.chat.listeners.IPresenceListener
import com.alvevel.chat.message.Message
import com.alvevel.chat.notify.ChatNotify

class PresenceListener : IPresenceListener {
    override fun handle(message: Message) {
        AppLog.i("Value when PresenceListener =" + message.value + ",type" + message.msgType)
        if ("wt" == message.value
            || "sw" == message.value
        ) {
            ChatNotify.get().sendBroadcastMessage("action.chat.typing", message)
        } else {
            ChatNotify.get().sendBroadcastMessage("action.chat.presentation", message)
        }
    }

}
