/*
 * Android service that passes chat actions on to ChatManager and runs a two-step media send.
 * sendFirstMessage queues an ItemSendFile and sends a placeholder media message. A later local
 * broadcast "action.check.status.message" with the same id takes the item off the queue and routes
 * it by type to sendPhoto, sendVideo or sendAudio, which build an UploadRequest for
 * uploadFileToServer. Photos and videos first ask the server whether the file already exists and
 * reuse its id, otherwise UploadManager uploads it; on success a confirm message is sent and the
 * local database is updated. Started-service intents built by the companion helpers carry gift,
 * call-ping, video on/off and call-signal commands.
 */
package com.alvevel.services

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Binder
import android.os.IBinder
import android.text.TextUtils
import android.util.Log
import androidx.core.content.FileProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.app.voipengine.VoIPEngine
import com.base.api.ApiResponse
import com.base.api.ImageApi
import com.base.api.errors.BaseError
import com.base.utils.DateUtil
import com.base.utils.StorageUtil
import com.base.utils.Utilities
import com.alvevel.api.errors.RetrofitImageApi
import com.alvevel.chat.ChatManager
import com.alvevel.chat.message.FileMessage
import com.alvevel.chat.message.Message
import com.alvevel.chat.notify.ChatNotify
import com.alvevel.database.ChatDBManager
import com.alvevel.extensions.getAppContext
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.chat.model.ChatUploadResource
import com.alvevel.ui.screens.chat.model.CheckFileUploadRequest
import com.alvevel.ui.screens.chat.model.CheckFileUploadResponse
import com.alvevel.ui.screens.chat.model.CheckImageUploadRequest
import com.alvevel.ui.screens.chat.model.CheckImageUploadResponse
import com.alvevel.ui.screens.chat.model.FileUploadRequest
import com.alvevel.ui.screens.chat.model.ImageUploadRequest
import com.alvevel.ui.screens.chat.model.ItemSendFile
import com.alvevel.ui.screens.chat.model.UploadRequest
import com.alvevel.ui.screens.chat.service.UploadManager
import core.utility.general.StringUtility
import io.reactivex.Completable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File

class ChatService : Service() {
    /**
     * Passed as the first argument of the existence checks in uploadFileToServer;
     * CHECK_VIDEO_EXIST plays the same part for videos.
     */
    private val CHECK_IMAGE_EXIST = "check.image.exist"
    private val CHECK_VIDEO_EXIST = "check.video.exist"

    /**
     * Pending media sends keyed by msgId, created in onCreate. sendFirstMessage fills it without
     * duplicates and the broadcast receiver drains it. Being lateinit, any use before onCreate
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var queueSendFile: ArrayList<ItemSendFile>
    /**
     * Assigned in registerBroadcast; unRegisterBroadcast needs the same instance to unregister it.
     */
    private lateinit var receiver: BroadcastReceiver
    private lateinit var localBroadcast: LocalBroadcastManager
    /**
     * Returned to every binding client; LocalBinder exposes this service instance so clients call
     * its public methods directly.
     */
    private val mBinder: IBinder = LocalBinder()
    private val chatDBManager: ChatDBManager = ChatDBManager()
    /**
     * Holds the database status updates started from the existence-check callbacks; onDestroy
     * clears it, which disposes any still pending.
     */
    private val disposable = CompositeDisposable()

    // Upload file
    private var uploadTask: UploadManager? = null
    /**
     * Used only for the photo and video existence checks; the upload itself goes through
     * UploadManager.
     */
    private val imageApi: ImageApi = RetrofitImageApi()
    /**
     * Maps a msgId to the "server.state" extra from the status broadcast. updateConfirmMessage
     * reads it on an io thread while the receiver writes on the main thread, so both sides lock on
     * the map itself.
     */
    private val mapMessageUpload = HashMap<String, String>()

    /**
     * Set by sendPhoto and sendVideo and read with !! in uploadFileToServer, so those two must run
     * before their branch there; one field is shared by all sends of the same kind.
     */
    private var imageUri: Uri? = null
    private var videoUri: Uri? = null

    /**
     * Passed as the third argument of ImageUploadRequest in sendPhoto and not reassigned in this
     * class.
     */
    private var CHAT_IMAGE: Int = 0

    override fun onBind(intent: Intent): IBinder {
        return mBinder
    }

    //region init
    override fun onCreate() {
        // ChatManager.initChat runs first. The queue and localBroadcast are set up before
        // registerBroadcast, because the receiver it registers reads both.
        super.onCreate()

        // Init Chat
        ChatManager.initChat()

        queueSendFile = ArrayList()
        localBroadcast = LocalBroadcastManager.getInstance(applicationContext)
        registerBroadcast()
    }

    /**
     * Each branch needs all of its extras non-null, otherwise the command is dropped silently; a
     * null intent or an unknown action does nothing. The result is the base Service default, a
     * sticky restart mode.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            COMMAND_SEND_PING_CALL -> {
                val senderId = intent.getStringExtra(EXTRA_MESSAGE_USER_ID)
                val receiverId = intent.getStringExtra(EXTRA_MESSAGE_FRIEND_ID)
                if (senderId != null && receiverId != null) {
                    sendCallPingMessage(senderId, receiverId)
                }
            }
            COMMAND_SEND_ON_OFF_CALL -> {
                val senderId = intent.getStringExtra(EXTRA_MESSAGE_USER_ID)
                val receiverId = intent.getStringExtra(EXTRA_MESSAGE_FRIEND_ID)
                val message = intent.getStringExtra(EXTRA_MESSAGE_MESSAGE)
                if (senderId != null && receiverId != null && message != null) {
                    sendVideoOnOffMessage(senderId, receiverId, message)
                }
            }
            // The raw notification payload is handed unchanged to the VoIPEngine singleton.
            START_FROM_CALL_SERVICE -> {
                val notifyMessage = intent.getStringExtra(EXTRA_NOTIFY_MESSAGE)
                if (notifyMessage != null) {
                    // Call onReceiveSignal to handle notification message
                    VoIPEngine.getInstance().onReceiveSignal(notifyMessage)
                }
            }
            // Only the receiver id and value travel in the intent; sendGift takes the sender id
            // from UserPrefs.
            COMMAND_SEND_GIFT -> {
                val userId = intent.getStringExtra(EXTRA_RECEIVER_ID)
                val value = intent.getStringExtra(EXTRA_MESSAGE_VALUE)
                if (userId != null && value != null) {
                    sendGift(userId, value)
                }
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Chat is closed, pending database updates disposed and the receiver unregistered before the
     * queue is looked at. The current upload is cancelled only when queued items remain, because
     * the early return skips it.
     */
    override fun onDestroy() {
        super.onDestroy()
        ChatManager.closeChat()
        disposable.clear()
        unRegisterBroadcast()

        if (queueSendFile.isEmpty())
            return

        queueSendFile.clear()
        uploadTask?.cancel(true)
    }
    //endregion

    fun sendMessageText(fromId: String, toId: String, content: String) {
        ChatManager.sendGenericMessage(
            DateUtil.getDateTimeInGMT(),
            fromId,
            toId,
            content
        )
    }

    /**
     * Same as sendMessageText, but goes through ChatManager.sendTemplate.
     */
    fun sendMessageTempalate(fromId: String, toId: String, content: String) {
        ChatManager.sendTemplate(
            DateUtil.getDateTimeInGMT(),
            fromId,
            toId,
            content
        )
    }

    fun sendRequestCallMessage(fromId: String, toId: String, content: String) {
        ChatManager.sendRequestCallMessage(fromId, toId, content)
    }

    /**
     * The queue entry is added only for a new msgId, but the placeholder message is sent on every
     * call. Calling twice with id "m1" sends two placeholders and keeps one queue entry. The
     * upload itself waits for the status broadcast for that id.
     */
    fun sendFirstMessage(msgId: String, from: String, to: String, filePath: String, fileName: String, type: String, audioTime: Long) {
        if (!isExistItemInQueue(msgId)) {
            queueSendFile.add(
                ItemSendFile(
                    msgId,
                    to,
                    filePath,
                    fileName,
                    type,
                    audioTime
                )
            )
        }
        // The placeholder carries only ids and type; FileMessage adds the local path, name and
        // audio length for ChatManager.
        val message = Message.makeMediaMessage(msgId, from, to, type)
        val fileMsg = FileMessage(message, fileName, filePath, type, audioTime)
        ChatManager.sendFirstMessage(fileMsg)
    }

    fun sendStickerMessage(senderId: String, receiverId: String, content: String) {
        ChatManager.sendStickerMessage(senderId, receiverId, content)
    }

    fun sendCallPingMessage(senderId: String, receiverId: String) {
        ChatManager.sendCallPingMessage(senderId, receiverId)
    }

    fun sendBlockMessage(receiverId: String) {
        ChatManager.sendBlockMessage(receiverId)
    }

    fun sendUnblockMessage(receiverId: String) {
        ChatManager.sendUnblockMessage(receiverId)
    }

    fun sendMessage(message: Message) {
        ChatManager.sendMessage(message)
    }

    /**
     * Linear scan of the whole queue, so the cost grows with the number of pending sends.
     */
    private fun isExistItemInQueue(msgId: String): Boolean {
        val it = queueSendFile.listIterator()
        while (it.hasNext()) {
            val fileItem = it.next()
            if (fileItem.msgId == msgId) {
                return true
            }
        }
        return false
    }

    /**
     * The receiver only acts on "action.check.status.message", using "file.send.id" as the msgId
     * and "server.state" as the state recorded for updateConfirmMessage.
     */
    private fun registerBroadcast() {
        receiver = object: BroadcastReceiver() {
            override fun onReceive(p0: Context?, intent: Intent?) {
                if (intent?.action == "action.check.status.message") {
                    val msgId = intent.getStringExtra("file.send.id")
                    var fileId = intent.getStringExtra("server.state")
                    if (msgId == null)
                        return

                    // A missing state is stored as an empty string, so every broadcast with a
                    // msgId leaves an entry in the map.
                    if (fileId == null) {
                        fileId =""
                    }
                    // The state is recorded before the queue is checked, so even ids with no
                    // queued item get a value for later confirms.
                    synchronized(mapMessageUpload) { mapMessageUpload[msgId] = fileId }

                    // Nothing is queued, so there is nothing to start.
                    if (queueSendFile.isEmpty())
                        return

                    // An empty msgId records state but starts no upload.
                    if (!TextUtils.isEmpty(msgId)) {
                        run {
                            // A listIterator is used so it.remove() can drop the matched item
                            // while looping without a ConcurrentModificationException.
                            val it = queueSendFile.listIterator()
                            while (it.hasNext()) {
                                val fileItem = it.next()
                                if (fileItem.msgId == msgId) {
                                    // Only "p", "v" and "a" start an upload, each after
                                    // broadcasting "action.start.upload"; an item of any other
                                    // type is still removed below.
                                    when (fileItem.fileType) {
                                        "p" -> {
                                            ChatNotify.get().sendBroadcastSendFile(Intent("action.start.upload"))
                                            sendPhoto(msgId, fileItem.receiverId, fileItem.fileName, Uri.parse(fileItem.filePath), fileId)
                                        }
                                        "v" -> {
                                            ChatNotify.get().sendBroadcastSendFile(Intent("action.start.upload"))
                                            sendVideo(msgId, fileItem.receiverId, fileItem.fileName, Uri.parse(fileItem.filePath), fileId)
                                        }
                                        "a" -> {
                                            ChatNotify.get().sendBroadcastSendFile(Intent("action.start.upload"))
                                            // The audio path is turned into a content Uri through
                                            // the FileProvider with authority packageName +
                                            // ".provider". Audio gets no fileId and skips the
                                            // existence check.
                                            val uri = FileProvider.getUriForFile(
                                                getAppContext(),
                                                packageName + ".provider",
                                                File(fileItem.filePath)
                                            )
                                            sendAudio(msgId, fileItem.receiverId, fileItem.fileName, uri, fileItem.audioTime)
                                        }
                                    }
                                    // Removing the item means a repeated broadcast for the same
                                    // msgId cannot start a second upload.
                                    it.remove()
                                }
                            }
                        }

                    }
                }
            }
        }
        val filter = IntentFilter()
        filter.addAction("action.check.status.message")
        localBroadcast.registerReceiver(receiver, filter)
    }

    private fun unRegisterBroadcast() {
        localBroadcast.unregisterReceiver(receiver)
    }

    /**
     * Stores the Uri for the check in uploadFileToServer, then builds an ImageUploadRequest
     * carrying MD5, size and last-modified time.
     */
    private fun sendPhoto(messageId: String, receiverId: String, fileName: String, fileUri: Uri, fileId: String) {
        imageUri = fileUri
        // Md5
        val md5 = Utilities.getMD5EncryptedString(fileUri)

        val request = ImageUploadRequest(fileUri, fileName, CHAT_IMAGE, md5)

        // Size
        val fileSize = Utilities.getSize(fileUri)

        // Time
        val fileTime = Utilities.getLastModified(fileUri)

        request.size = fileSize
        request.time = fileTime

        uploadFileToServer(messageId, receiverId, fileName, request, "p", 0L, fileId)
    }

    /**
     * Like sendPhoto, but builds a FileUploadRequest of type "v" and stores videoUri.
     */
    private fun sendVideo(msgId: String, receiverId: String, fileName: String, fileUri: Uri, fileId: String) {
        videoUri = fileUri
        // Size
        val fileSize = Utilities.getSize(fileUri)

        // Time
        val fileTime = Utilities.getLastModified(fileUri)

        val md5 = Utilities.getMD5EncryptedString(fileUri)
        val request = FileUploadRequest(fileUri,fileName, "v", md5)

        request.size = fileSize
        request.time = fileTime

        uploadFileToServer(msgId, receiverId, fileName, request, "v", 0L ,fileId)
    }

    /**
     * Public, unlike sendPhoto and sendVideo. The request carries only MD5 with no size or time,
     * and audioTime goes through to uploadFileToServer.
     */
    fun sendAudio(msgId: String, receiverId: String, fileName: String, uri: Uri, audioTime: Long) {
        // Md5
        val md5 = Utilities.getMD5EncryptedString(uri)

        val request = FileUploadRequest(uri, fileName, "a", md5)
        uploadFileToServer(msgId, receiverId, fileName, request, "a", audioTime, "")
    }

    /**
     * The msgId and local file path are saved per sender before any network call, so the path is
     * known even if the check or upload fails.
     */
    private fun uploadFileToServer(
        msgId: String,
        receiverId: String,
        fileName: String,
        uploadRequest: UploadRequest,
        fileType: String,
        audioTime: Long,
        fileId: String
    ) {
        // With no stored user id, the sender is an empty string rather than an error.
        val senderId = UserPrefs.get().userId ?: ""
        // Save msgId and filePath
        StorageUtil.saveMessageIdAndFilePathByUser(
            applicationContext,
            senderId,
            msgId,
            uploadRequest.file().path
        )

        // Photo and video branches ask the server whether the file exists; audio always uploads.
        when (fileType) {
            "p" -> {
                // Size and time are read again from imageUri rather than taken from the request,
                // which is why sendPhoto must have set it.
                val size = Utilities.getSize(imageUri!!)
                val time = Utilities.getLastModified(imageUri!!)

                val request = CheckImageUploadRequest(size, time)

                // A failed check only logs and sets the message status to 5 on an io thread; the
                // upload is not retried.
                imageApi.checkImageExist(CHECK_IMAGE_EXIST, request,
                    { _, error: BaseError ->
                    Log.e("check image exist", error.toString())
                    disposable.add(
                        Completable.fromAction {
                            chatDBManager.updateStatusByMsgId(msgId, 5)
                        }
                            .subscribeOn(Schedulers.io())
                            .subscribe { }
                    )
                },
                    { _, response: ApiResponse<CheckImageUploadResponse> ->
                    if (response.code == 0) {
                        if (response.data!!.isExist) {
                            val imgId = if (response.data != null) {
                                response.data?.imgId ?: ""
                            } else {
                                ""
                            }

                            // The confirm message gets its own id; updateConfirmMessage links the
                            // original msgId to that id and the reused file id.
                            val createdDate = DateUtil.getDateTimeInGMT()
                            val message = Message.makeConfirmSentFileMessage(msgId, senderId, receiverId, fileType, imgId, fileName, createdDate)
                            updateConfirmMessage(msgId, message.id, imgId)
                            ChatManager.sendConfirmSendFileMessage(message)
                            ChatNotify().sendBroadcastSendFile(Intent("action.finish.upload"))
                        } else {
                            upload(msgId, receiverId, fileType, fileName, uploadRequest)
                        }
                    } else {
                        disposable.add(
                            Completable.fromAction {
                                chatDBManager.updateStatusByMsgId(msgId, 5)
                            }
                                .subscribeOn(Schedulers.io())
                                .subscribe { }
                        )
                    }
                })
            }
            "v" -> {
                // Size
                val size = Utilities.getSize(videoUri!!)

                // Time
                val time = Utilities.getLastModified(videoUri!!)

                val request = CheckFileUploadRequest(size, time)

                // Same flow as the photo branch, but the flag is isExisted and the reused id comes
                // from fileId.
                imageApi.checkVideoExist(CHECK_VIDEO_EXIST, request, { _, error: BaseError ->
                    Log.e("Check video exist", error.toString())
                    disposable.add(
                        Completable.fromAction {
                            chatDBManager.updateStatusByMsgId(msgId, 5)
                        }
                            .subscribeOn(Schedulers.io())
                            .subscribe { }
                    )
                }, { _, response: ApiResponse<CheckFileUploadResponse> ->
                    if (response.code == 0) {
                        if (response.data!!.isExisted) {
                            val videoId = if (response.data != null) {
                                response.data?.fileId ?: ""
                            } else {
                                ""
                            }
                            val dateTimeInGMT = DateUtil.getDateTimeInGMT()
                            val message = Message.makeConfirmSentFileMessage(msgId, senderId, receiverId, fileType, videoId, fileName, dateTimeInGMT)
                            updateConfirmMessage(msgId, message.id, videoId)
                            ChatManager.sendConfirmSendFileMessage(message)
                            ChatNotify().sendBroadcastSendFile(Intent("action.finish.upload"))
                        } else {
                            upload(msgId, receiverId, fileType, fileName, uploadRequest)
                        }
                    } else {
                        disposable.add(
                            Completable.fromAction {
                                chatDBManager.updateStatusByMsgId(msgId, 5)
                            }
                                .subscribeOn(Schedulers.io())
                                .subscribe { }
                        )
                    }
                })
            }

            "a" -> {
                // Audio has no existence check, so it always goes straight to UploadManager.
                upload(msgId, receiverId, fileType, fileName, uploadRequest)
            }
        }
    }

    /**
     * The success callback receives the server file id as it, then builds and sends the confirm
     * message like a reused file. A failure is only logged and leaves the database status
     * unchanged. Each call replaces uploadTask, so onDestroy can cancel only the latest upload.
     */
    private fun upload(msgId: String, receiverId: String, fileType: String, fileName: String, uploadRequest: UploadRequest) {
        // Upload file to server
        uploadTask = UploadManager(msgId,
            {
                val dateTime = DateUtil.getDateTimeInGMT()
                val senderId = UserPrefs.get().userId ?: ""
                val message =
                    Message.makeConfirmSentFileMessage(msgId, senderId, receiverId, fileType, it, fileName, dateTime)
                updateConfirmMessage(msgId, message.id, it)
                ChatManager.sendConfirmSendFileMessage(message)
                ChatNotify.get().sendBroadcastSendFile(Intent("action.finish.upload"))
            },
            {
                Log.e("upload error", it)
            }
        )
        uploadTask?.execute(ChatUploadResource(msgId, uploadRequest))
    }

    /**
     * Runs on an io thread through a new CompositeDisposable that is not kept, so onDestroy does
     * not dispose it. The state stored by the receiver for msg1Id is read at run time, or an empty
     * string if none is stored. An empty fileId, the default, uses updateConfirmMessageId;
     * otherwise the file id is stored too.
     */
    internal fun updateConfirmMessage(msg1Id: String, msg2Id: String, fileId: String = "") {
        CompositeDisposable()
            .add(
                Completable.fromAction {
                    val state = synchronized(mapMessageUpload) { mapMessageUpload[msg1Id] } ?: ""
                    if (StringUtility.isEmpty(fileId)) {
                        ChatDBManager().updateConfirmMessageId(msg1Id, msg2Id, state)
                    } else {
                        ChatDBManager().updateConfirmMessageIdWithFileId(
                            msg1Id, msg2Id, state, fileId
                        )
                    }
                }
                    .subscribeOn(Schedulers.io())
                    .subscribe {}
            )
    }

    fun sendReadMessage(currentId: String, toSendId: String, msgId: String) {
        ChatManager.sendReadMessage(currentId, toSendId, msgId)
    }

    /**
     * The sender comes from UserPrefs and is an empty string when no user id is stored.
     */
    private fun sendGift(receiverId: String, value: String) {
        val senderId = UserPrefs.get().userId ?: ""
        ChatManager.sendGiftMessage(senderId, receiverId, value)
    }

    private fun sendVideoOnOffMessage(userId: String, friendId: String, message: String) {
        ChatManager.sendVideoOnOffMessage(userId, friendId, message)
    }

    fun sendStartTypingMessage(senderId: String, receiverId: String) {
        ChatManager.sendStartTypingMessage(senderId, receiverId)
    }

    fun sendStopTypingMessage(senderId: String, receiverId: String) {
        ChatManager.sendStopTypingMessage(senderId, receiverId)
    }

    /**
     * Close runs before init, so the chat connection is rebuilt rather than doubled.
     */
    fun reInitChat() {
        // Re Init Chat
        ChatManager.closeChat()
        ChatManager.initChat()
    }

    fun clearSocket() {
        ChatManager.clearSocket()
    }

    /**
     * Gives a bound client the outer ChatService instance, not a copy.
     */
    inner class LocalBinder : Binder() {
        val chatService: ChatService
            get() = this@ChatService
    }

    /**
     * The helpers start this service with an explicit intent whose action and extras match the
     * branches in onStartCommand.
     */
    companion object {
        const val COMMAND_SEND_GIFT = "command.send.gift"
        const val COMMAND_SEND_PING_CALL = "command.send.ping.call"
        const val COMMAND_SEND_ON_OFF_CALL = "command.send.on.off.call"

        const val EXTRA_RECEIVER_ID = "receiver.id"
        const val EXTRA_MESSAGE_VALUE = "message.value"
        const val EXTRA_MESSAGE_USER_ID = "message.user.id"
        const val EXTRA_MESSAGE_FRIEND_ID = "message.friend.id"
        const val EXTRA_MESSAGE_MESSAGE = "message.content.message"

        const val EXTRA_NOTIFY_MESSAGE = "EXTRA_NOTIFY_MESSAGE"
        const val START_FROM_CALL_SERVICE = "START_FROM_CALL_SERVICE"

        const val EXTRA_OPTION = "OPTION"

        /**
         * Delivered to onStartCommand as COMMAND_SEND_GIFT; the receiver and value must both be
         * present or the gift is dropped.
         */
        fun startSendGiftMessage(context: Context, receiverId: String, value: String) {
            val intent = Intent(context, ChatService::class.java)
            intent.action = COMMAND_SEND_GIFT
            intent.putExtra(EXTRA_RECEIVER_ID, receiverId)
            intent.putExtra(EXTRA_MESSAGE_VALUE, value)
            context.startService(intent)
        }

        /**
         * The user id becomes the sender and the friend id the receiver in sendCallPingMessage.
         */
        fun sendPingCallMessage(context: Context, userId: String, friendId: String) {
            val intent = Intent(context, ChatService::class.java)
            intent.action = COMMAND_SEND_PING_CALL
            intent.putExtra(EXTRA_MESSAGE_USER_ID, userId)
            intent.putExtra(EXTRA_MESSAGE_FRIEND_ID, friendId)
            context.startService(intent)
        }

        /**
         * All three strings are required by the COMMAND_SEND_ON_OFF_CALL branch, which passes them
         * to ChatManager.sendVideoOnOffMessage.
         */
        fun sendOnOffVideoMessage(context: Context, userId: String, friendId: String, message: String) {
            val intent = Intent(context, ChatService::class.java)
            intent.action = COMMAND_SEND_ON_OFF_CALL
            intent.putExtra(EXTRA_MESSAGE_USER_ID, userId)
            intent.putExtra(EXTRA_MESSAGE_FRIEND_ID, friendId)
            intent.putExtra(EXTRA_MESSAGE_MESSAGE, message)
            context.startService(intent)
        }
    }
}
