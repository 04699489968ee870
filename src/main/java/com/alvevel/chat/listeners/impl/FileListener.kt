/*
 * Wraps an incoming file message in FileMessage, rebroadcasts it on action.chat.file, and chooses
 * a notification key from its file type.
 */
package com.alvevel.chat.listeners.impl

import com.base.utils.AppLog
import com.alvevel.chat.listeners.IFileListener
import com.alvevel.chat.message.FileMessage
import com.alvevel.chat.message.Message
import com.alvevel.chat.notify.ChatNotify
import com.alvevel.ui.screens.chat.ChatUtils

class FileListener : IFileListener {
    override fun handle(message: Message) {
        AppLog.i("Value when FileListener =" + message.value + ",type" + message.msgType)
        val fileMessage = FileMessage(message)
        val isSendAction =
            ChatNotify.get().sendBroadcastMessage("action.chat.file", fileMessage)
        //Send notification
        if (isSendAction && ChatUtils.isConfirmMessage(message.value)) {
            when (fileMessage.fileType) {
                "p" -> ChatNotify.get().checkUserInfoBeforeNotify(
                    message.from, "noti_new_chat_msg_photo"
                )
                "a" -> ChatNotify.get().checkUserInfoBeforeNotify(
                    message.from, "noti_new_chat_msg_audio"
                )
                "v" -> ChatNotify.get().checkUserInfoBeforeNotify(
                    message.from, "noti_new_chat_msg_video"
                )
            }

        }
    }
}
