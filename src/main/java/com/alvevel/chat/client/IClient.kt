package com.alvevel.chat.client

import com.alvevel.chat.listeners.IAuthenListener
import com.alvevel.chat.listeners.ICMDListener
import com.alvevel.chat.listeners.ICallListener
import com.alvevel.chat.listeners.IChatListener
import com.alvevel.chat.listeners.IConnectedListener
import com.alvevel.chat.listeners.IFileListener
import com.alvevel.chat.listeners.IGenericMessagesListener
import com.alvevel.chat.listeners.IGiftMessageListener
import com.alvevel.chat.listeners.ILocationListener
import com.alvevel.chat.listeners.IMessageStatusListener
import com.alvevel.chat.listeners.IPresenceListener
import com.alvevel.chat.listeners.IStickerListener
import com.alvevel.chat.listeners.IWinkMessageListener
import com.alvevel.chat.message.Message
import java.util.Date
import java.util.LinkedList

/**
 * A chat connection: sends messages and call signals, and hands each received message to the
 * listeners registered for its type.
 */
interface IClient {
    fun getOfflineMessage(): LinkedList<Message>
    fun connect()
    fun sendAuthenMessage(userName: String, password: String)

    /** True when the message went out on a connected socket. */
    fun sendMessage(message: Message): Boolean

    /** True when the signal went out; otherwise it is kept and resent after the next AUTH reply. */
    fun sendCallMessage(message: String): Boolean
    fun markMessageAsRead(messageId: String)

    fun addGenericMessageListener(listener: IGenericMessagesListener)
    fun addAuthenListener(listener: IAuthenListener)
    fun addChatListener(listener: IChatListener)
    fun addPresenceListener(listener: IPresenceListener)
    fun addMessgeStatusListener(listener: IMessageStatusListener)
    fun addConnectedListener(listener: IConnectedListener)
    fun addWinkMessageListener(listener: IWinkMessageListener)
    fun addFileListener(listener: IFileListener)
    fun addStickerListener(listener: IStickerListener)
    fun addGiftListener(listener: IGiftMessageListener)
    fun addLocationListener(listener: ILocationListener)
    fun addCMDListener(listener: ICMDListener)
    fun addCallListener(listener: ICallListener)

    fun getLogMsgInbox(fromDate: Date, fromUser: String): LinkedList<Message>
    fun getLogMsgOutbox(fromDate: Date, toUser: String): LinkedList<Message>

    fun requestFriendStatus(friendUsername: String)
    fun requestFriendListStatus()
    fun requestAccquaintanceListStatus()
    fun changeStatus(status: String)
    fun sendWritingSignal(friendUsername: String)
    fun sendStopWritingSignal(friendUsername: String)
    fun sendSticker(friendID: String, content: String)
    fun sendLocation(friendID: String, content: String)
    fun sendErasingSignal(friendUsername: String)
    fun wink(friendUsername: String)
    fun wink(percentOfTotalUser: Long)

    /** Closes the socket and drops every listener. */
    fun dispose()
    fun removeAllListener()
}
