/*
 * Logs an incoming authentication message and rebroadcasts it, wrapped in AuthenticationMessage,
 * on the action.chat.authentication action.
 */
package com.alvevel.chat.listeners.impl

import com.base.utils.AppLog
import com.base.utils.LogUtil
import com.alvevel.chat.listeners.IAuthenListener
import com.alvevel.chat.message.AuthenticationMessage
import com.alvevel.chat.message.Message
import com.alvevel.chat.notify.ChatNotify

/**
 * AuthenListener — handles authentication messages by broadcasting to the UI via ChatNotify.
 */
class AuthenListener : IAuthenListener {
    override fun handle(message: Message) {
        LogUtil.d("chat_debugs", "AuthenListener  : $message")
        AppLog.i("Value when AuthenListener =" + message.value + ",type" + message.msgType)
        // The broadcast result is ignored, so no user notification follows, unlike the chat, gift
        // and sticker listeners.
        ChatNotify.get()
            .sendBroadcastMessage("action.chat.authentication", AuthenticationMessage(message))
    }

}
