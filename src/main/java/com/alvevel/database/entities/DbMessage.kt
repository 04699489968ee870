package com.alvevel.database.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.alvevel.chat.message.FileMessage
import com.alvevel.chat.message.Message
import com.alvevel.database.DBConst
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.chat.models.ChatMessage

/**
 * A chat message as stored on the device. messageId is the id the message has now (the client id
 * until the server confirms it with its own); localMessageId stays the client id. status follows
 * the sending (ChatManager's STATUS_*), percent the upload of a file. timeStamp is in milliseconds.
 */
@Entity(tableName = DBConst.TABLE_CHAT_MESSAGE)
class DbMessage() {
    @PrimaryKey
    @ColumnInfo(name = DBConst.TABLE_CHAT_MESSAGE_ID)
    var messageId: String = ""
    var localMessageId: String = ""
    var senderId: String = ""
    var receiverId: String = ""
    var type: String = ""
    var value: String? = null
    var status: Int = 0
    @ColumnInfo(name = "percentUpload")
    var percent: Int = 0
    var timeStamp: Long = 0
    var fileId: String? = null
    var filePath: String? = null
    var fileType: String? = null
    var timeAudio: Long = 0

    @Ignore
    constructor(message: Message) : this() {
        messageId = message.id
        localMessageId = message.id
        senderId = message.from
        receiverId = message.to
        type = message.msgType.name
        value = message.value
        timeStamp = message.originTime?.time ?: System.currentTimeMillis()
    }

    @Ignore
    constructor(fileMessage: FileMessage, filePath: String?, fileType: String?, timeAudio: Long) : this(fileMessage as Message) {
        fileId = fileMessage.fileId
        this.filePath = filePath
        this.fileType = fileType
        this.timeAudio = timeAudio
    }

    /** The message as the chat screen shows it. */
    fun makeChatMessage(): ChatMessage {
        val chatMessage = ChatMessage(messageId, content = value, isOwn = UserPrefs.get().isMe(senderId), msgType = type)
        chatMessage.timeInMillisecond = timeStamp
        chatMessage.statusMessage = status
        chatMessage.percentUpload = percent
        chatMessage.chatUserId = senderId
        chatMessage.createFileMsg()
        chatMessage.fileMessage?.let {
            it.id = messageId
            it.from = senderId
            it.to = receiverId
            fileId?.let { id -> it.fileId = id }
            filePath?.let { path -> it.filePath = path }
            fileType?.let { t -> it.fileType = t }
            it.timeAudio = timeAudio
        }
        return chatMessage
    }
}
