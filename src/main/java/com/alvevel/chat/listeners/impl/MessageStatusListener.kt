/*
 * Applies a status update to local state and the UI. A read-all status is only broadcast. Any
 * other status is broadcast either as a read or as a general status, the point balance and stored
 * message status are updated through UserPrefs and ChatDBManager, and a final intent reports
 * either a point shortage or the file and server state for the message id.
 */
package com.alvevel.chat.listeners.impl

import android.content.Intent

import com.base.utils.AppLog
import com.base.utils.LogUtil
import com.alvevel.chat.listeners.IMessageStatusListener
import com.alvevel.chat.message.Message
import com.alvevel.chat.message.MessageStatus
import com.alvevel.chat.message.messagetype.MessageType
import com.alvevel.chat.notify.ChatNotify
import com.alvevel.database.ChatDBManager
import com.alvevel.prefers.UserPrefs

class MessageStatusListener : IMessageStatusListener {
    override fun handle(message: Message) {
        LogUtil.d("chat_debugs", "MessageStatusListener  : $message")
        AppLog.i("Value when MessageStatusListener =" + message.value + ",type" + message.msgType)
        val chatDBHelper = ChatDBManager()
        val messageStatus = MessageStatus(message)
        val chatNotify = ChatNotify.get()
        // Returning here skips the point update, the database status update and the final intent.
        if (messageStatus.isReadALL) {
            chatNotify.sendBroadcastMessage(
                "action.chat.read.all",
                messageStatus
            )
            return
        }

        if (messageStatus.isRead) {
            chatNotify.sendBroadcastReadMessage(
                messageStatus.messageCheckedId ?: ""
            )
        } else {
            chatNotify.sendBroadcastMessage(
                "action.chat.status",
                messageStatus
            )
            //Check message state received from the server and save the time to client
            if (message.msgType == MessageType.MDS && message.fileStatus == "") {
                chatDBHelper.updateTimeServer(
                    messageStatus.messageCheckedId ?: "",
                    System.currentTimeMillis()
                )
            }
        }

        //Set number point of current user
        val newPoint = messageStatus.point
        // Zero or negative points leave the stored balance unchanged.
        if (newPoint > 0) {
            val userPrefs = UserPrefs.get()
            userPrefs.setNumberPoint(newPoint)
        }

        //Update status of message
        chatDBHelper.updateStatusMessage(messageStatus)
        // The !! below needs messageCheckedId to be non-null on this path; otherwise a
        // NullPointerException is thrown.
        if (messageStatus.isNotEnoughPoint) {
            val intent = Intent("action.not.enough.point")
            //Mark the message as rejected for not enough point
            chatDBHelper.updateStatusByMsgId(
                messageStatus.messageCheckedId!!,
                6
            )
            intent.putExtra("message.id", messageStatus.messageCheckedId)
            // newPoint is sent even when zero or negative, unlike the stored balance above.
            intent.putExtra("point.number", newPoint)
            chatNotify.sendBroadcastSendFile(intent)
        } else {
            val intent = Intent("action.check.status.message")
            intent.putExtra("file.send.id", messageStatus.messageCheckedId)
            // server.state carries the raw fileStatus, which may be empty.
            intent.putExtra("server.state", message.fileStatus)
            chatNotify.sendBroadcastSendFile(intent)
        }
    }
}
