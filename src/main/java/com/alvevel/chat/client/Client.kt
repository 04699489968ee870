/*
 * Wraps a Socket.IO connection to a chat server. Outgoing chat, presence, command and signal
 * messages are built as Message objects with the stored username as sender and handed to
 * MessageIO. Incoming chat_message events are parsed from JSON and dispatched to registered
 * listeners by message type, while call_message events go straight to the VoIP engine. Call
 * messages that fail to send are queued and retried when an AUTH reply is dispatched; that reply
 * also sets the authenSuccess flag which sendCallMessage passes to MessageIO. The username is
 * empty until sendAuthenMessage runs.
 */
package com.alvevel.chat.client

import com.app.voipengine.VoIPEngine
import com.base.utils.AppLog
import com.google.gson.Gson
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
import com.alvevel.chat.listeners.impl.MessageConfirmation
import com.alvevel.chat.message.Message
import com.alvevel.chat.message.SocketIOMessage
import com.alvevel.chat.message.messagetype.MessageType
import com.alvevel.chat.message.messagetype.MessageTypeValue
import com.alvevel.chat.messageio.MessageIO
import com.alvevel.chat.util.MessageDateFormat
import io.socket.client.IO
import io.socket.client.Socket
import io.socket.emitter.Emitter
import java.util.Date
import java.util.LinkedList
import java.util.Queue

class Client(server: String, port: Int) : IClient {

    /**
     * Holds failed call payloads in arrival order; only sendCallMessage adds to it and only
     * resendQueueMessages removes from it.
     */
    private val messageQueue: Queue<String> = LinkedList()

    /**
     * Set true each time an AUTH message reaches an IAuthenListener and reset to false only in
     * dispose; every call send passes it to MessageIO.
     */
    private var authenSuccess: Boolean = false

    /**
     * Notifies only the first IConnectedListener in list order, because the labeled return leaves
     * the whole lambda and later connected listeners are skipped.
     */
    private val connect = Emitter.Listener {
        listeners.forEach {
            if (it is IConnectedListener){
                it.onConnected()
                return@Listener
            }
        }
    }

    /**
     * Takes the first event argument as JSON text, maps it to SocketIOMessage with Gson and
     * decodes its content through MessageIO; events with no arguments, or content that decodes to
     * null, are dropped.
     */
    private val chatEventListener = Emitter.Listener {
        it.firstOrNull()?.let {
            it.toString().also {
                val data = Gson().fromJson(it, SocketIOMessage::class.java)
                val message = MessageIO.readMessage(data.content)
                message?.let { handleNewMessage(it) }
            }
        }
    }

    /**
     * Hands the first argument's text unparsed to the VoIP engine; no registered listener sees
     * call_message events.
     */
    private val callEventListener = Emitter.Listener {
        it.firstOrNull()?.let {
            it.toString().also {
                VoIPEngine.getInstance().onReceiveSignal(it)
            }
        }
    }

    companion object {
        const val CHAT_MESSAGE_EVENT = "chat_message"
        const val CALL_MESSAGE_EVENT = "call_message"
    }

    private var username: String = ""
    private var password: String = ""
    lateinit var socket: Socket
    /**
     * Dispatch order is registration order, and duplicates are kept, so a listener added twice
     * handles each message twice.
     */
    internal var listeners: LinkedList<IGenericMessagesListener> = LinkedList()
    private var confirmation: MessageConfirmation
    private var status: String? = null

    /**
     * If IO.socket throws, the error is only logged, the constructor still completes and socket
     * stays uninitialized; connect checks for that case.
     */
    init {
        try {
            socket = IO.socket(server + ":" + port).apply {
                on(Socket.EVENT_CONNECT, connect)
                on(CHAT_MESSAGE_EVENT, chatEventListener)
                on(CALL_MESSAGE_EVENT, callEventListener)
            }
        } catch (e: Exception) {
            AppLog.e(e)
        }
        // Because it is added here, the confirmation listener precedes every caller listener in
        // dispatch until removeAllListener or dispose clears it.
        confirmation = MessageConfirmation(this)
        listeners.add(confirmation)
    }

    override fun getOfflineMessage(): LinkedList<Message> {
        return LinkedList()
    }

    override fun connect() {
        if (this::socket.isInitialized) {
            socket.connect()
        }
    }

    /**
     * Stores the credentials before sending, so every message built later in this class carries
     * this username; the AUTH message goes to the server with the password as content.
     */
    override fun sendAuthenMessage(userName: String, password: String) {
        username = userName
        this.password = password
        val auth = Message(username, "server", MessageType.AUTH, password)
        MessageIO.sendMessage(this, auth)
    }

    /**
     * Only a MessageIO result of 0 counts as success.
     */
    override fun sendMessage(message: Message): Boolean {
        return MessageIO.sendMessage(this, message) == 0
    }


    /**
     * Only a failed payload is queued. Example: sends A then B fail before login, the queue holds
     * A, B, and the next AUTH dispatch retries A before B.
     */
    override fun sendCallMessage(message: String): Boolean {
        val isSent = MessageIO.sendCallMessage(this.authenSuccess, this, message) == 0
        if (!isSent) {
            messageQueue.add(message)
        }
        return isSent
    }

    override fun markMessageAsRead(messageId: String) {
        // The status value pairs the message id with the rd marker, and the message goes out with
        // an empty recipient.
        val statusValue = MessageTypeValue.getStatusValue(messageId, "rd")
        val m = Message(username, "", MessageType.MDS, statusValue)
        MessageIO.sendMessage(this, m)
    }

    override fun addGenericMessageListener(listener: IGenericMessagesListener) {
        listeners.add(listener)
    }

    override fun addAuthenListener(listener: IAuthenListener) {
        listeners.add(listener)
    }

    override fun addChatListener(listener: IChatListener) {
        listeners.add(listener)
    }

    override fun addPresenceListener(listener: IPresenceListener) {
        listeners.add(listener)
    }

    override fun addMessgeStatusListener(listener: IMessageStatusListener) {
        listeners.add(listener)
    }

    override fun addConnectedListener(listener: IConnectedListener) {
        listeners.add(listener)
    }

    override fun addWinkMessageListener(listener: IWinkMessageListener) {
        listeners.add(listener)
    }

    override fun addFileListener(listener: IFileListener) {
        listeners.add(listener)
    }

    override fun addStickerListener(listener: IStickerListener) {
        listeners.add(listener)
    }

    override fun addGiftListener(listener: IGiftMessageListener) {
        listeners.add(listener)
    }

    override fun addLocationListener(listener: ILocationListener) {
        listeners.add(listener)
    }

    override fun addCMDListener(listener: ICMDListener) {
        listeners.add(listener)
    }

    override fun addCallListener(listener: ICallListener) {
        listeners.add(listener)
    }


    override fun getLogMsgInbox(fromDate: Date, fromUser: String): LinkedList<Message> {
        return LinkedList()
    }

    override fun getLogMsgOutbox(fromDate: Date, toUser: String): LinkedList<Message> {
        return LinkedList()
    }

    fun sendLastReadTime(friendID: String, d: Date) {
        var m = Message(username, friendID, MessageType.RT, MessageDateFormat.format(d))
        MessageIO.sendMessage(this, m)
        m.printStruct()
    }

    override fun requestFriendStatus(friendUsername: String) {
        val content = MessageTypeValue.CMD_getValue_FriendStatus(friendUsername)
        val m = Message(username, "server", MessageType.CMD, content)
        MessageIO.sendMessage(this, m)
    }

    override fun requestFriendListStatus() {
        val m = Message(username, "server", MessageType.CMD, "fls")
        MessageIO.sendMessage(this, m)
    }

    override fun requestAccquaintanceListStatus() {
        val m = Message(username, "server", MessageType.CMD, "al")
        MessageIO.sendMessage(this, m)
    }

    override fun changeStatus(status: String) {
        this.status = status
        val m = Message(username, "server", MessageType.PRC, status)
        MessageIO.sendMessage(this, m)
    }

    /**
     * The writing, stop-writing and erasing signals differ only in their CMD content (wt, sw, es),
     * and each goes to the friend rather than the server.
     */
    override fun sendWritingSignal(friendUsername: String) {
        val m = Message(username, friendUsername, MessageType.CMD, "wt")
        MessageIO.sendMessage(this, m)
    }

    override fun sendStopWritingSignal(friendUsername: String) {
        val m = Message(username, friendUsername, MessageType.CMD, "sw")
        MessageIO.sendMessage(this, m)
    }

    override fun sendSticker(friendID: String, content: String) {
        var m = Message(username, friendID, MessageType.STK, content)
        MessageIO.sendMessage(this, m)
    }

    override fun sendLocation(friendID: String, content: String) {
        var m = Message(username, friendID, MessageType.LCT, content)
        MessageIO.sendMessage(this, m)
    }

    override fun sendErasingSignal(friendUsername: String) {
        val m = Message(username, friendUsername, MessageType.CMD, "es")
        MessageIO.sendMessage(this, m)
    }

    override fun wink(friendUsername: String) {
        val m = Message(username, friendUsername, MessageType.WINK, "1")
        MessageIO.sendMessage(this, m)
    }

    /**
     * Sends the number as decimal text to the server, whereas the single-friend overload sends
     * content 1 to that friend.
     */
    override fun wink(percentOfTotalUser: Long) {
        val m = Message(username, "server", MessageType.WINK, percentOfTotalUser.toString())
        MessageIO.sendMessage(this, m)
    }

    /**
     * Clears authenSuccess, closes the socket, then drops every listener, including the
     * confirmation one; an exception at any step is logged and the steps after it are skipped.
     */
    override fun dispose() {
        try {
            authenSuccess = false
            socket.close()
            listeners.clear()
        } catch (ex: Exception) {
            AppLog.e(ex)
        }

    }

    override fun removeAllListener() {
        listeners.clear()
    }


    /**
     * Drains the queue first-in first-out, sending each entry through sendCallMessage. A failed
     * send puts its entry back at the end and stops the drain until the next AUTH reply.
     */
    private fun resendQueueMessages() {
        // Each round polls before sending, so a failed entry is re-added behind the rest and the
        // recursion stops; when every send succeeds, the recursion depth equals the queue length.
        messageQueue.poll()?.let {
            if (sendCallMessage(it)) resendQueueMessages()
        }
    }

    /**
     * Every listener is tested against every branch using identity comparison of msgType, so a
     * message type with no branch reaches no listener.
     */
    private fun handleNewMessage(message: Message) {
        listeners.forEach {
            if (it is IChatListener
                    && (message.msgType === MessageType.PP || message.msgType === MessageType.TEMPLATE)) {
                it.handle(message)
            }
            if (it is IMessageStatusListener && message.msgType === MessageType.MDS) {
                it.handle(message)
            }
            if (it is IPresenceListener && message.msgType === MessageType.PRC) {
                it.handle(message)
            }
            // Runs once per IAuthenListener, so two auth listeners cause two reconnect messages
            // and two drains; the flag is set first so the retried call sends see it.
            if (it is IAuthenListener && message.msgType === MessageType.AUTH) {
                authenSuccess = true
                try {
                    // Exceptions from the VoIP engine are swallowed, so the queue drain and the
                    // listener call still run.
                    VoIPEngine.getInstance().sendReconnectMessage()
                } catch (e: Exception) {

                }
                resendQueueMessages()
                it.handle(message)
            }

            if (it is IWinkMessageListener && message.msgType === MessageType.WINK) {
                it.handle(message)
            }
            if (it is IFileListener && message.msgType === MessageType.FILE) {
                it.handle(message)
            }
            if (it is ILocationListener && message.msgType === MessageType.LCT) {
                it.handle(message)
            }
            if (it is IGiftMessageListener && message.msgType === MessageType.GIFT) {
                it.handle(message)
            }
            if (it is IStickerListener && message.msgType === MessageType.STK) {
                it.handle(message)
            }

            if (it is ICMDListener && message.msgType === MessageType.CMD) {
                it.handle(message)
            }
            if (it is ICallListener) {
                if (message.msgType === MessageType.SVIDEO
                        || message.msgType === MessageType.SVOICE
                        || message.msgType === MessageType.EVIDEO
                        || message.msgType === MessageType.EVOICE
                        || message.msgType === MessageType.CALLREQ) {
                    it.handle(message)
                }
            }
        }
    }
}
