/*
 * Runs one chat socket client for the app and sends outgoing chat, call and control messages
 * through it on the RxJava io scheduler. initChat builds the client, registers the
 * incoming-message listeners and connects. When the connection reports itself connected, an
 * authentication message goes out and a 30-second heartbeat loop starts. Most public send methods
 * wrap one of four send helpers in a Completable held by the shared CompositeDisposable, so
 * closeChat cancels all pending work together with the client. The helpers retry a send up to
 * three times and may rebuild the whole connection on the second failure; depending on the helper,
 * the message is stored with status updates, broadcast to the UI, or neither.
 */
package com.alvevel.chat

import android.text.TextUtils
import com.base.utils.AppLog
import com.base.utils.DateUtil
import com.base.utils.LogUtil
import com.alvevel.chat.client.Client
import com.alvevel.chat.client.IClient
import com.alvevel.chat.listeners.IConnectedListener
import com.alvevel.chat.listeners.impl.AuthenListener
import com.alvevel.chat.listeners.impl.CMDListener
import com.alvevel.chat.listeners.impl.CallListener
import com.alvevel.chat.listeners.impl.ChatListener
import com.alvevel.chat.listeners.impl.FileListener
import com.alvevel.chat.listeners.impl.GiftListener
import com.alvevel.chat.listeners.impl.MessageStatusListener
import com.alvevel.chat.listeners.impl.PresenceListener
import com.alvevel.chat.listeners.impl.StickerListener
import com.alvevel.chat.message.FileMessage
import com.alvevel.chat.message.Message
import com.alvevel.database.ChatDBManager
import com.alvevel.database.entities.DbMessage
import com.alvevel.database.notify.DBNotify
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.chat.models.ChatMessage
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Date
import java.util.concurrent.TimeUnit

object ChatManager {
    /**
     * Null before the first initChat and after closeChat. Each send helper stops trying as soon as
     * it sees null, so sends made in that gap fail at once.
     */
    private var chatClient: IClient? = null
    /**
     * Owns every pending send task and the heartbeat. Each call site uses disposable?.add(...), so
     * the Completable is not even subscribed while this is null. RxJava disposes anything added
     * after closeChat has disposed the container, so sends made between closeChat and the next
     * initChat are dropped.
     */
    private var disposable: CompositeDisposable? = null
    private val chatDBManager = ChatDBManager()
    /**
     * Time of the last initChat in milliseconds, or -1 after closeChat. hasNewInitChat compares
     * against it so that failing sends do not rebuild the connection more than once in two
     * seconds.
     */
    private var lastInitChat: Long = -1
    /**
     * The running heartbeat loop, kept so that the next authentication can stop it before starting
     * a new one.
     */
    private var heartBeat: Disposable? = null
    /**
     * One shared instance, registered again on every initChat, so each new connection triggers
     * authentication.
     */
    private val connectedListener: IConnectedListener = object : IConnectedListener {
        override fun onConnected() {
            sendAuthenticationMessage()
        }
    }

    /**
     * Tears down any existing client, then builds a new one, attaches one listener of each kind
     * and connects. It is synchronized because the retry helpers call closeChat and then this
     * method from io threads, where two failing sends may rebuild at the same moment.
     */
    @Synchronized
    open fun initChat() {
        // Runs first so that the old client's socket and all pending Rx work are disposed before
        // the fields are replaced.
        closeChat()
        disposable = CompositeDisposable()
        chatClient = Client("http://msg.example", 9111)
        LogUtil.d("chat_debugs","initChat" + chatClient)
        AppLog.i("init chat manager $chatClient")
        // All listeners are registered before connect is called, so they are in place when the
        // connection begins.
        chatClient?.addAuthenListener(AuthenListener())
        chatClient?.addChatListener(ChatListener())
        chatClient?.addPresenceListener(PresenceListener())
        chatClient?.addFileListener(FileListener())
        chatClient?.addCMDListener(CMDListener())
        chatClient?.addGiftListener(GiftListener())
        chatClient?.addStickerListener(StickerListener())
        chatClient?.addCallListener(CallListener())
        chatClient?.addMessgeStatusListener(MessageStatusListener())
        chatClient?.addConnectedListener(connectedListener)
        chatClient?.connect()
        // Stamped after connect. For the next two seconds hasNewInitChat is false, so failing
        // sends will not rebuild again.
        lastInitChat = System.currentTimeMillis()
    }

    /**
     * Runs on an io thread once the client reports a connection. The message goes out only when
     * both the stored user id and the token are non-empty. The completion callback fires either
     * way, so the heartbeat loop starts on every connect.
     */
    private fun sendAuthenticationMessage() {
        disposable?.add(Completable.fromAction {
            val userId = UserPrefs.get().userId ?: ""
            val token = UserPrefs.get().token ?: ""
            if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(token)) {
                LogUtil.d("chat_debugs","send Authentication Message userId: $userId")
                AppLog.i("send Authentication Message userId: $userId")
                val message = Message.makeAuthenMessage(userId, token)
                LogUtil.d("chat_debugs","sendAuthenticationMessage : $message")
                // Sent directly rather than through a retry helper, and its result is not checked.
                chatClient?.sendMessage(message)
            }
        }
                .subscribeOn(Schedulers.io())
                .subscribe {
                    AppLog.i("send AuthenticationMessage success")
                    //send message ping
                    sendHeartBeatMessage()
                })
    }

    /**
     * Sends a heartbeat now and again 30 seconds after each send completes, until the loop is
     * removed or the shared disposable is disposed.
     */
    private fun sendHeartBeatMessage() {
        // Read once, so every beat of this loop carries the user id seen when the loop started.
        val userId = UserPrefs.get().userId
        // one heartbeat loop a connection: a reconnect's AUTH replaces the earlier loop
        heartBeat?.let { disposable?.remove(it) }
        heartBeat = (Completable.fromAction {
            val time = DateUtil.getDateTimeInGMT()
            AppLog.i("Send heart beat: userId = $userId\n time = $time")
            val message = Message.makeHeartBeatMessage(userId)
            // Goes through the retrying helper, so one beat can spend about 900 ms in waits. A
            // rebuild inside it calls closeChat, which also disposes this loop; the new
            // connection's authentication starts a fresh one.
            sendMessagePingSocket(message)
        }
                .repeatWhen { completed: Flowable<Any?> -> completed.delay(30, TimeUnit.SECONDS) }
                .subscribeOn(Schedulers.io())
                .subscribe { AppLog.i("HeartBeat success") }).also { disposable?.add(it) }
    }

    /**
     * Sends the clear-socket message built for the stored user id, or for an empty id when none is
     * stored. It is not written to the database.
     */
    fun clearSocket() {
        val userId = UserPrefs.get().userId
        disposable?.add(
            Completable.fromAction {
                AppLog.i("Send clear socket: userId = $userId")
                val message = Message.makeMessageClearSocket(userId?:"")
                LogUtil.d("chat_debugs","clearSocket : $message")
                sendMessageNotUpdateDB(message)
            }
                .subscribeOn(Schedulers.io())
                .subscribe {
                    AppLog.i("clear socket success")
                }
        )
    }

    /**
     * Uses the persisted path: the message is stored before sending, and its row status tracks the
     * outcome.
     */
    fun sendGenericMessage(date: Date, from: String, to: String, value: String) {
        disposable?.add(Completable.fromAction {
            val message = Message.makeGenericMessage(date, from, to, value)
            sendMessageUpdateDB(message)
            LogUtil.d("chat_debugs","sendGenericMessage : $message")
        }
                .subscribeOn(Schedulers.io())
                .subscribe { AppLog.i("send GenericMessage success") })
    }

    /**
     * Same persisted path as sendGenericMessage, with the message built by makeTemplateMessage.
     */
    fun sendTemplate(date: Date, from: String, to: String, value: String) {
        disposable?.add(Completable.fromAction {
            sendMessageUpdateDB(Message.makeTemplateMessage(date, from, to, value))
        }
                .subscribeOn(Schedulers.io())
                .subscribe { AppLog.i("send GenericMessage success") })
    }


    /**
     * Sends a prebuilt message through the persisted path. A FileMessage is stored together with
     * its file details.
     */
    fun sendMessage(message: Message) {
        disposable?.add(Completable.fromAction {
            LogUtil.d("chat_debugs","sendMessage : $message")
            sendMessageUpdateDB(message)
        }
                .subscribeOn(Schedulers.io())
                .subscribe { AppLog.i("send GenericMessage success") })
    }
    /**
     * Wink messages use the persisted path.
     */
    fun sendWinkMessage(from: String, to: String) {
        disposable?.add(Completable.fromAction {
            sendMessageUpdateDB(Message.makeWinkMessage(from, to))
        }
                .subscribeOn(Schedulers.io())
                .subscribe { AppLog.i("send WinkMessage success") })
    }

    /**
     * Block and unblock messages are not stored. On success they are broadcast to the UI as sent
     * messages.
     */
    fun sendBlockMessage(to: String) {
        disposable?.add(Completable.fromAction {
            sendMessageNotUpdateDB(Message.makeBlockMessage(to))
        }
                .subscribeOn(Schedulers.io())
                .subscribe { AppLog.i("send BlockMessage success") })
    }

    fun sendUnblockMessage(to: String) {
        disposable?.add(Completable.fromAction {
            sendMessageNotUpdateDB(Message.makeUnblockMessage(to))
        }
                .subscribeOn(Schedulers.io())
                .subscribe { AppLog.i("send UnblockMessage success") })
    }

    /**
     * Gift messages are not stored, but they are broadcast on success.
     */
    fun sendGiftMessage(from: String, to: String, value: String) {
        disposable?.add(Completable.fromAction {
            sendMessageNotUpdateDB(Message.makeGiftMessage(from, to, value))
        }
                .subscribeOn(Schedulers.io())
                .subscribe { AppLog.i("send GiftMessage success") })
    }

    /**
     * Sticker messages use the persisted path, unlike gifts.
     */
    fun sendStickerMessage(from: String, to: String, value: String) {
        AppLog.d("Send sticker message: from:$from\nto:$to\nvalue:$value")
        disposable?.add(Completable.fromAction {
            val message = Message.makeStickerMessage(from, to, value)
            sendMessageUpdateDB(message)
        }
                .subscribeOn(Schedulers.io())
                .subscribe { AppLog.i("sendGenericMessage success") })
    }


    /**
     * Start typing uses the value "wt" and stop typing uses "sw". sendMessageNotUpdateDB skips the
     * UI broadcast for exactly these two values.
     */
    fun sendStartTypingMessage(from: String, to: String) {
        disposable?.add(Completable.fromAction {
            sendMessageNotUpdateDB(Message.makeTypingMessage(from, to, "wt"))
        }
                .subscribeOn(Schedulers.io())
                .subscribe { AppLog.i("send StartTypingMessage success") })
    }

    fun sendStopTypingMessage(from: String, to: String) {
        disposable?.add(Completable.fromAction {
            sendMessageNotUpdateDB(Message.makeTypingMessage(from, to, "sw"))
        }
                .subscribeOn(Schedulers.io())
                .subscribe { AppLog.i("send StopTypingMessage success") })
    }

    /**
     * Hands the raw string to the client's call channel once, with no retry, database write or
     * broadcast.
     */
    fun sendCallMessage(message: String) {
        disposable?.add(Completable.fromAction {
            chatClient?.sendCallMessage(message)
        }.subscribeOn(Schedulers.io()).subscribe(
            { AppLog.i("sendGenericMessage success") })
        )
    }

    /**
     * Builds the message on the caller's thread so its id can be returned at once, before the io
     * send has run, or even when the send is dropped.
     */
    fun sendCallingMessage(from: String, to: String, value: String): String {
        val message = Message.makeCallingMessage(from, to, value)
        disposable?.add(
            Completable.fromAction { sendMessageNotUpdateDB(message) }
                .subscribeOn(Schedulers.io()).subscribe(
                    { AppLog.i("sendGenericMessage success") })
        )
        return message.id
    }

    /**
     * This method and the next two call-control sends use the non-persisted path, so they are
     * broadcast to the UI on success.
     */
    fun sendVideoOnOffMessage(from: String, to: String, value: String) {
        disposable?.add(Completable.fromAction { sendMessageNotUpdateDB(Message.makeVideoOnOffMessage(from, to, value)) }
                .subscribeOn(Schedulers.io()).subscribe(
                        { AppLog.i("sendGenericMessage success") })
        )
    }

    fun sendCallPingMessage(from: String, to: String) {
        disposable?.add(Completable.fromAction { sendMessageNotUpdateDB(Message.makeCallPingMessage(from, to)) }
                .subscribeOn(Schedulers.io()).subscribe(
                        { AppLog.i("sendGenericMessage success") })
        )
    }

    fun sendTerminateCallByRealCall(from: String, to: String) {
        disposable?.add(Completable.fromAction { sendMessageNotUpdateDB(Message.makeTerminateByRealCallMessage(from, to)) }
                .subscribeOn(Schedulers.io()).subscribe(
                        { AppLog.i("sendGenericMessage success") })
        )
    }

    /**
     * Uses the non-persisted path, so a successful read message is broadcast like any other sent
     * message.
     */
    fun sendReadMessage(from: String, to: String, msgId: String) {
        AppLog.d("Send read message: from:$from\nto:$to\nmsdId:$msgId")
        disposable?.add(Completable.fromAction { sendMessageNotUpdateDB(Message.makeReadMessage(from, to, msgId)) }
                .subscribeOn(Schedulers.io()).subscribe(
                        { AppLog.i("sendGenericMessage success") })
        )
    }

    fun sendRequestCallMessage(from: String, to: String, value: String) {
        AppLog.d("Send request call: from:$from\nto:$to\nvalue:$value")
        disposable?.add(Completable.fromAction { sendMessageNotUpdateDB(Message.makeCallRequestMessage(from, to, value)) }
                .subscribeOn(Schedulers.io()).subscribe(
                        { AppLog.i("sendGenericMessage success") })
        )
    }

    /**
     * Same persisted path as sendMessage; it differs only in its debug log.
     */
    fun sendFirstMessage(message: Message) {
        AppLog.d("Send first message: $message")
        disposable?.add(Completable.fromAction { sendMessageUpdateDB(message) }
                .subscribeOn(Schedulers.io()).subscribe(
                        { AppLog.i("sendGenericMessage success") })
        )
    }

    /**
     * Builds the confirmation from the file's message id, sender, receiver, type, id, name and
     * time, then sends it through sendConfirmMessage's retry loop.
     */
    fun sendConfirmSendFileMessage(msgId: String,
                                   senderId: String,
                                   receiverId: String,
                                   fileType: String,
                                   fileId: String,
                                   fileName: String,
                                   time: Date) {
        AppLog.d("Send second message: {msgId=$msgId,senderId=$senderId,receiverId=$receiverId,fileType=$fileType,fileId=$fileId,fileName=$fileName}")
        disposable?.add(Completable.fromAction {
            sendConfirmMessage(Message.makeConfirmSentFileMessage(msgId,
                    senderId,
                    receiverId,
                    fileType,
                    fileId,
                    fileName,
                    time))
        }
                .subscribeOn(Schedulers.io()).subscribe(
                        { AppLog.i("sendGenericMessage success") })
        )
    }

    /**
     * Overload for a confirmation message that is already built.
     */
    fun sendConfirmSendFileMessage(message: Message) {
        disposable?.add(Completable.fromAction { sendConfirmMessage(message) }
                .subscribeOn(Schedulers.io()).subscribe(
                        { AppLog.i("sendGenericMessage success") })
        )
    }

    // Tries up to three times; on the second failure the connection is rebuilt if the last init is old enough
    private fun sendMessagePingSocket(message: Message): Boolean {
        // A fresh local monitor used only to sleep between tries. lock.wait(300) must be called
        // while holding it.
        val lock = Object()
        var i = 1
        var isSuccess = false
        while (i <= 3) {
            AppLog.i("try send message $i")
            // A null client ends the loop at once with isSuccess still false, because break skips
            // the assignment.
            isSuccess = if (chatClient == null) {
                AppLog.i("send error: socket not init")
                break
            } else {
                chatClient?.sendMessage(message) ?: false
            }
            if (isSuccess) {
                break
            } else if (i == 2 && hasNewInitChat) {
                AppLog.i("retry connect $i")
                closeChat()
                initChat()
            }
            synchronized(lock) { lock.wait(300) }
            ++i
        }
        return isSuccess
    }

    /**
     * Inserts the row with STATUS_CREATE before any attempt, so even a send that never reaches the
     * socket leaves a row. That row ends as STATUS_ERROR when every try fails.
     */
    private fun sendMessageUpdateDB(message: Message): Boolean {
        val lock = Object()
        val dbMessage: DbMessage
        // File messages keep filePath, fileType and timeAudio in the row, with percent starting at
        // 0.
        if (message is FileMessage) {
            val fileMessage = message
            dbMessage = DbMessage(fileMessage, fileMessage.filePath, fileMessage.fileType, fileMessage.timeAudio)
            dbMessage.percent = 0
        } else {
            dbMessage = DbMessage(message)
        }
        dbMessage.status = STATUS_CREATE
        chatDBManager.insertMessage(dbMessage)
        var i = 1
        var isSuccess = false
        while (i <= 3) {
            AppLog.i("try send message: $i")
            if (chatClient != null) {
                // Set before each try, so the row shows STATUS_SEND while a try is in flight and
                // between retries.
                dbMessage.status = STATUS_SEND
                chatDBManager.updateMessage(dbMessage)
                isSuccess = chatClient?.sendMessage(message) ?: false
                LogUtil.d("chat_debugs","isSuccess send chat : $isSuccess")
                if (isSuccess) {
                    dbMessage.status = STATUS_SEND_SUCCESS
                    chatDBManager.updateMessage(dbMessage)
                    // Returns at once, so the STATUS_ERROR update below is reached only after
                    // every try fails or when the client is null.
                    return true
                } else if (!isSuccess) {
                    // Same rebuild rule as sendMessagePingSocket: only on the second failure, and
                    // only if the last init is more than two seconds old.
                    if (i == 2) {
                        LogUtil.d("chat_debugs","hasNewInitChat send chat : $hasNewInitChat")
                        if (hasNewInitChat) {
                            AppLog.i("retry connect $i")
                            closeChat()
                            initChat()
                        }
                    }
                    synchronized(lock) { lock.wait(300) }
                }
                ++i
            } else {
                AppLog.i("send error: socket not init")
                // With no client, the row inserted above goes straight to STATUS_ERROR.
                break
            }
        }
        if (!isSuccess) {
            dbMessage.status = STATUS_ERROR
            chatDBManager.updateMessage(dbMessage)
        }
        return isSuccess
    }

    /**
     * Same three-try loop as sendMessagePingSocket, for messages that are not stored. A success is
     * announced to listeners of "action.sent.no.db.message", with the message wrapped in a
     * ChatMessage.
     */
    private fun sendMessageNotUpdateDB(message: Message): Boolean {
        val lock = Object()
        var i = 1
        var isSuccess = false
        while (i <= 3) {
            AppLog.i("try send message $i")
            isSuccess = if (chatClient == null) {
                AppLog.i("send error: socket not init")
                break
            } else {
                chatClient?.sendMessage(message) ?: false
            }
            if (isSuccess) {
                break
            } else if (i == 2 && hasNewInitChat) {
                AppLog.i("retry connect $i")
                closeChat()
                initChat()
            }
            synchronized(lock) { lock.wait(300) }
            ++i
        }
        // Typing notifications are not broadcast to the UI
        if (isSuccess && "sw" != message.value && "wt" != message.value) {
            val chatMessage = ChatMessage(message)
            DBNotify.get().sendBroadcastMessage("action.sent.no.db.message", chatMessage)
        }
        return isSuccess
    }

    /**
     * Same retry and rebuild rule as the other helpers, returning true as soon as a try succeeds.
     */
    private fun sendConfirmMessage(message: Message): Boolean {
        val lock = Object()
        var i = 1
        var isSuccess = false
        while (i <= 3) {
            AppLog.i("try send message $i")
            isSuccess = if (chatClient == null) {
                AppLog.i("send error: socket not init")
                break
            } else {
                chatClient?.sendMessage(message) ?: false
            }
            if (isSuccess) {
                return true
            } else if (i == 2 && hasNewInitChat) {
                AppLog.i("retry connect $i")
                closeChat()
                initChat()
            }
            synchronized(lock) { lock.wait(300) }
            ++i
        }
        if (isSuccess) {
            chatDBManager.updateStatusByMsgId(message.id, STATUS_CONFIRM)
        }
        return isSuccess
    }

    // True when more than two seconds have passed since the last initChat
    private val hasNewInitChat: Boolean
        get() = System.currentTimeMillis() - lastInitChat > 2000

    /**
     * Disposes the shared Rx container first, which cancels pending sends and the heartbeat, then
     * disposes the client and drops its listeners. The disposed container stays in place until the
     * next initChat replaces it. initChat also calls this, so a retry that calls closeChat and
     * then initChat closes twice, and the second pass finds a null client.
     */
    fun closeChat() {
        LogUtil.d("chat_debugs","closeChat")
        disposable?.dispose()
        chatClient?.dispose()
        chatClient?.removeAllListener()
        chatClient = null
        lastInitChat = -1
    }

    /**
     * Values written to DbMessage.status. sendMessageUpdateDB moves a row from STATUS_CREATE
     * through STATUS_SEND to STATUS_SEND_SUCCESS or STATUS_ERROR.
     */
    private const val STATUS_CREATE = 0
    private const val STATUS_SEND = 1
    private const val STATUS_SEND_SUCCESS = 2
    private const val STATUS_CONFIRM = 3
    private const val STATUS_ERROR = 5
}
