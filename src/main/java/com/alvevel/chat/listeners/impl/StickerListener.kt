/*
 * Rebroadcasts a sticker message on action.chat.sticker and, only if that call returns true,
 * notifies the user about the sender.
 */
package com.alvevel.chat.listeners.impl

import com.base.utils.AppLog
import com.alvevel.chat.listeners.IStickerListener
import com.alvevel.chat.message.Message
import com.alvevel.chat.notify.ChatNotify

class StickerListener : IStickerListener {
    override fun handle(message: Message) {
        AppLog.i("Value when StickerListener =" + message.value + ",type" + message.msgType)
        val isSendAction = ChatNotify.get().sendBroadcastMessage("action.chat.sticker", message)
        if (isSendAction) {
            ChatNotify.get().checkUserInfoBeforeNotify(
                message.from, "noti_new_chat_msg_sticker"
            )
        }
    }
}
