/*
 * Wraps the chat-message DAO so that most writes are followed by a local broadcast carrying the
 * row as a chat message. After a write, methods usually re-read the row by `messageId` and
 * broadcast only if it still exists. Server confirmations re-key a local message: the old row is
 * deleted, a copy with the new id is inserted, and a dedicated broadcast carries both ids. Some
 * writes, such as upload progress without notification, conversation deletes and call inserts,
 * send no broadcast at all.
 */
package com.alvevel.database

import android.content.Intent
import android.os.Parcelable
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.alvevel.MyApplication
import com.alvevel.R
import com.alvevel.chat.message.MessageStatus
import com.alvevel.database.dao.ChatMessageDao
import com.alvevel.database.entities.DbMessage
import com.alvevel.database.notify.DBNotify
import com.alvevel.extensions.appContext
import io.reactivex.Flowable

class ChatDBManager {
    /**
     * The DAO is taken once, when the manager is constructed, so a later switch of the shared
     * database does not reach this manager.
     */
    private val chatDao: ChatMessageDao = AppDatabase.getInstance().messageDao()
    private val dbNotify = DBNotify.get()

    /**
     * The DAO's plain insert aborts on a conflicting row, so a duplicate throws before any
     * broadcast is sent.
     */
    fun insertMessage(message: DbMessage) {
        chatDao.insert(message)
        dbNotify.sendBroadcastMessage(
            "action.db.insert.message",
            message.makeChatMessage()
        )
    }

    fun updateMessage(message: DbMessage) {
        chatDao.update(message)
        dbNotify.sendBroadcastMessage(
            "action.db.update.message",
            message.makeChatMessage()
        )
    }

    fun updateStatusByMsgId(msgId: String, status: Int) {
        // The broadcast is sent only when at least one row changed. The row is then re-read so
        // listeners get its stored state.
        if (chatDao.updateStatusMessage(msgId, status) > 0) {
            val dbMessage = getMessageById(msgId)
            dbMessage?.apply {
                dbNotify.sendBroadcastMessage(
                    "action.db.update.message", dbMessage.makeChatMessage()
                )
            }
        }
    }

    // Replaces the stored message under its old id and tells listeners about the id change
    private fun updateStatusByMsgId2(messageId1: String, dbMessage: DbMessage) {
        // The row under the old id is deleted before the re-keyed copy is inserted, so the message
        // is not stored under both ids.
        chatDao.deleteByMessageId(messageId1)
        chatDao.insert(dbMessage)

        // The broadcast is built by hand rather than through `dbNotify` so it can carry the old id
        // alongside the updated message.
        val intent = Intent()
        intent.action = "action.db.update.message.2"
        intent.putExtra("extra.message", dbMessage.makeChatMessage() as Parcelable)
        intent.putExtra("extra_id_message_1", messageId1)

        val obs =
            LocalBroadcastManager.getInstance(MyApplication.get())
        obs.sendBroadcast(intent)
    }

    fun deleteMessage(msgId: String) {
        // The row is read before it is deleted so the broadcast can still carry the removed
        // message's content.
        val dbMessage = getMessageById(msgId)
        dbMessage?.apply {
            if (chatDao.deleteByMessageId(msgId) > 0) {
                dbNotify.sendBroadcastMessage(
                    "action.db.delete.message", this.makeChatMessage()
                )
            }
        }
    }

    /**
     * `isRead` is checked only for sent messages and `isNotEnoughPoint` only for failed ones. For
     * example, sent and read gives 4, while not sent and not enough points gives 6.
     */
    fun updateStatusMessage(status: MessageStatus) {
        // 3 = sent, 4 = read, 5 = error, 6 = not enough points
        val newStatus = if (status.isSentSuccess) {
            if (status.isRead) 4
            else 3
        } else {
            if (status.isNotEnoughPoint) 6
            else 5
        }
        // A null `messageCheckedId` does nothing. Unlike `updateStatusByMsgId`, this broadcasts
        // whenever the row exists, even if the update changed nothing.
        status.messageCheckedId?.apply {
            chatDao.updateStatusMessage(this, newStatus)
            val dbMessage = getMessageById(this)
            dbMessage?.apply {
                dbNotify.sendBroadcastMessage(
                    "action.db.update.message", dbMessage.makeChatMessage()
                )
            }
        }
    }

    fun getAllDbMessage(): List<DbMessage> = chatDao.selectAll()

    fun getMessageById(msgId: String): DbMessage? = chatDao.selectByMessageId(msgId)

    fun updateUploadState(msgId: String, percent: Int) {
        // Stores the upload percentage and sends no broadcast.
        chatDao.updatePercentUpload(msgId, percent)
    }

    /**
     * Room's `Flowable` re-emits the list each time the message table changes.
     */
    fun getMessageErrorByUserId(
        receiverId: String,
        senderId: String
    ): Flowable<List<DbMessage>> =
        chatDao.getErrorMessageByUserId(receiverId, senderId)

    fun getMessageErrorByMsgId(msgId: String): Flowable<DbMessage> =
        chatDao.getErrorMessageById(msgId)

    /**
     * Does the same update as `updateUploadState`, then broadcasts the row if the `messageId`
     * lookup finds it.
     */
    fun updatePercentUpload(msgId: String, percent: Int) {
        chatDao.updatePercentUpload(msgId, percent)
        val dbMessage = getMessageById(msgId)
        dbMessage?.apply {
            dbNotify.sendBroadcastMessage(
                "action.db.update.message", this.makeChatMessage()
            )
        }
    }

    fun deleteConversation(
        receiverId: String,
        senderId: String
    ) {
        chatDao.deleteConversation(receiverId, senderId)
    }

    fun deleteAllConversation(): Int = chatDao.deleteAllConversation()

    /**
     * The row is re-keyed from `messageId1` to `messageId2` and marked sent (3). A `fileStatus` of
     * "0" turns it into a file-in-review placeholder.
     */
    fun updateConfirmMessageId(
        messageId1: String,
        messageId2: String,
        fileStatus: String
    ) {
        val dbMessage: DbMessage? = getMessageById(messageId1)
        dbMessage?.apply {
            messageId = messageId2
            try {
                // A non-numeric `fileStatus` throws here, and the catch then skips the status
                // change and the replacement, so the stored row stays under `messageId1`.
                if (fileStatus.toInt() == 0) {
                    type = "PP"
                    value = appContext.getString(R.string.file_in_review)
                }
                status = 3
                updateStatusByMsgId2(messageId1, this)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Unlike `updateConfirmMessageId`, a failed parse only skips the placeholder. The status,
     * `fileId` and replacement under the new id still happen.
     */
    fun updateConfirmMessageIdWithFileId(
        messageId1: String,
        messageId2: String,
        fileStatus: String,
        fileId: String
    ) {
        val dbMessage: DbMessage? = getMessageById(messageId1)
        dbMessage?.apply {
            this.messageId = messageId2
            try {
                if (fileStatus.toInt() == 0) {
                    type = "PP"
                    value = appContext.getString(R.string.file_in_review)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            status = 3
            this.fileId = fileId
            updateStatusByMsgId2(messageId1, this)
        }
    }

    /**
     * Removes every message with status 3 and returns how many rows were deleted.
     */
    fun deleteMessageSuccess(): Int = chatDao.deleteMessageSuccess()

    fun updateMessageError() {
        // Sets each message with a status above 3 to 5 and stamps it with the current time. No
        // broadcast is sent.
        chatDao.updateMessageError()
    }

    fun updateTimeServer(msgId: String, timeServer: Long) {
        // The DAO matches this update on `localMessageId`, while the follow-up read looks up
        // `messageId`.
        chatDao.updateTimeServer(msgId, timeServer)
        val dbMessage = getMessageById(msgId)
        dbMessage?.apply {
            dbNotify.sendBroadcastMessage(
                "action.db.update.message", this.makeChatMessage()
            )
        }
    }

    fun addCallMessage(message: DbMessage) {
        // Stores call messages without notifying listeners.
        chatDao.insert(message)
    }
}
