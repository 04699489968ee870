/*
 * Rebroadcasts an incoming chat message on action.chat.message and, only when that broadcast call
 * returns true, asks ChatNotify to notify the user about the sender.
 */
package com.alvevel.chat.listeners.impl

import com.base.utils.AppLog
import com.alvevel.chat.listeners.IChatListener
import com.alvevel.chat.message.Message
import com.alvevel.chat.notify.ChatNotify

class ChatListener : IChatListener {
    override fun handle(message: Message) {
        AppLog.i("Value when ChatListener =" + message.value + ",type" + message.msgType)
        val isSendAction = ChatNotify.get().sendBroadcastMessage("action.chat.message", message)
        if (isSendAction) {
            ChatNotify.get().checkUserInfoBeforeNotify(
                message.from, "noti_new_chat_msg_text"
            )
        }
    }
}
