/*
 * Room DAO for the chat message table. It offers inserts, updates and deletes keyed by either
 * `messageId` or `localMessageId`, plus RxJava queries for failed messages. Conversation queries
 * match both directions of a sender/receiver pair, and "failed" means a status of -1.
 */
package com.alvevel.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.alvevel.database.entities.DbMessage
import io.reactivex.Flowable

@Dao
interface ChatMessageDao {

    /**
     * With IGNORE, rows that conflict are skipped and get -1 in the returned array instead of a
     * row id.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertAll(messages: Array<DbMessage>): LongArray

    /**
     * Uses the default ABORT strategy, so a conflicting row throws instead of being replaced.
     */
    @Insert
    fun insert(message: DbMessage): Long

    /**
     * Matches on the entity's primary key and returns the number of rows changed, which is 0 if no
     * row matched.
     */
    @Update
    fun update(message: DbMessage): Int

    @Query("SELECT * FROM tblChatMessage ORDER BY timeStamp DESC")
    fun selectAll(): List<DbMessage>

    /**
     * Returns null when no row has this `messageId`.
     */
    @Query("SELECT * FROM tblChatMessage WHERE messageId = :messageId LIMIT 1")
    fun selectByMessageId(messageId: String): DbMessage?

    @Query("UPDATE tblChatMessage SET status = :status WHERE messageId = :messageId")
    fun updateStatusMessage(messageId: String, status: Int): Int

    /**
     * Matches on `localMessageId`, not `messageId`.
     */
    @Query("UPDATE tblChatMessage SET percentUpload = :percent WHERE localMessageId = :msgId")
    fun updatePercentUpload(msgId: String, percent: Int)

    @Query("UPDATE tblChatMessage SET messageId = :message2Id WHERE messageId = :message1Id")
    fun updateMessageId(message1Id: String, message2Id: String): Int

    /**
     * Because the element type is non-null, the stream emits nothing while no row matches.
     */
    @Query("SELECT * FROM tblChatMessage WHERE localMessageId = :msgId ORDER BY timeStamp DESC limit 1")
    fun getErrorMessageById(msgId: String): Flowable<DbMessage>

    /**
     * Both directions of the conversation are covered, so swapping the two ids gives the same
     * rows.
     */
    @Query("SELECT * FROM tblChatMessage WHERE (receiverId = :receiverId AND senderId = :senderId AND status = -1) OR (tblChatMessage.senderId=:receiverId AND receiverId = :senderId AND status = -1) ORDER BY timeStamp DESC")
    fun getErrorMessageByUserId(receiverId: String, senderId: String): Flowable<List<DbMessage>>



    @Query("DELETE FROM tblChatMessage WHERE messageId = :messageId")
    fun deleteByMessageId(messageId: String): Int

    @Query("DELETE FROM tblChatMessage")
    fun deleteAllMsg()

    /**
     * Removes messages in both directions between the two users.
     */
    @Query("DELETE FROM tblChatMessage WHERE (receiverId = :receiverId AND senderId = :senderId) OR (tblChatMessage.receiverId=:senderId AND tblChatMessage.senderId = :receiverId)")
    fun deleteConversation(receiverId: String, senderId: String)

    /**
     * Status 3 is the value `ChatDBManager` writes for sent messages.
     */
    @Query("DELETE FROM tblChatMessage WHERE status = 3")
    fun deleteMessageSuccess(): Int

    @Query("DELETE FROM tblChatMessage")
    fun deleteAllConversation(): Int

    /**
     * The timestamp is in epoch milliseconds: `%f` yields "SS.SSS", and `substr` from position 4
     * keeps the milliseconds. For example, 1700000000 seconds and "07.123" give 1700000000123.
     */
    @Query("UPDATE tblChatMessage SET status = 5, timeStamp = (strftime('%s', 'now')*1000 + substr(strftime('%f', 'now'), 4)) WHERE status> 3")
    fun updateMessageError()

    @Query("UPDATE tblChatMessage SET timeStamp = :timeStamp WHERE localMessageId = :msgId")
    fun updateTimeServer(msgId: String, timeStamp: Long)

    @Query("SELECT * FROM tblChatMessage WHERE (receiverId = :receiverId AND senderId = :senderId AND status = -1) OR (tblChatMessage.receiverId=:senderId AND tblChatMessage.senderId = :receiverId AND status = -1) ORDER BY timeStamp DESC limit 1")
    fun checkErrorMsg(receiverId: String, senderId: String): Int

    @Query("SELECT COUNT(*) FROM tblChatMessage")
    fun count(): Int

    @Query("SELECT COUNT(*) FROM tblChatMessage where messageId = :messageId")
    fun countID(messageId: String): Int
}
