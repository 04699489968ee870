/*
 * Drives a one-to-one chat screen: it turns view events into server requests, chat-service sends
 * and local database work, and turns local broadcasts, API callbacks and download progress back
 * into calls on the attached IChatView. Incoming traffic arrives through a LocalBroadcastManager
 * receiver that dispatches by action to per-type handlers. Those handlers filter by the friend's
 * id, build ChatMessage rows and send read receipts only while the screen is unlocked. Outgoing
 * text, stickers, media and voice notes pass an age-verification gate, and the
 * checkMutualFavoriteTo* entry points add a mutual-favorite check in front of them. Callers must
 * run initPassiveView, registerLocalBroadcast, onCreate and initFriendInfo before the listeners,
 * recording or receivers are used, because handler, localBroadcast, me and friend are lateinit.
 */
package com.alvevel.ui.screens.chat.presenter

import android.app.Activity
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.FileObserver
import android.os.Handler
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.PopupWindow

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.base.api.Api
import com.base.api.ImageApi
import com.base.utils.AppLog
import com.base.utils.DateUtil
import com.base.utils.DirtyWords
import com.base.utils.PermissionGrantUtils
import com.base.utils.RegionUtil
import com.base.utils.StorageUtil
import com.base.utils.Utilities
import com.gui.mediapicker.MediaOptions
import com.alvevel.MyApplication
import com.alvevel.R
import com.alvevel.UserConst
import com.alvevel.api.errors.RetrofitImageApi
import com.alvevel.chat.message.FileMessage
import com.alvevel.chat.message.Message
import com.alvevel.chat.message.TimeAudioHold
import com.alvevel.chat.message.messagetype.MessageType
import com.alvevel.database.ChatDBManager
import com.alvevel.database.entities.DbMessage
import com.alvevel.prefers.ChatMessagePref
import com.alvevel.prefers.FavoritePrefs
import com.alvevel.prefers.ReviewPrefs
import com.alvevel.prefers.UserPrefs
import com.alvevel.services.ChatService
import com.alvevel.services.ScreenReceiver
import com.alvevel.ui.emoticon.util.EmoticonUtils
import com.alvevel.ui.models.AddFavoriteRequest
import com.alvevel.ui.models.BlockUserRequest
import com.alvevel.ui.models.CheckUnlockRequest
import com.alvevel.ui.models.GetBasicInfoRequest
import com.alvevel.ui.models.GetBasicInfoResponse
import com.alvevel.ui.models.RemoveFavoriteRequest
import com.alvevel.ui.models.ReportRequest
import com.alvevel.ui.screens.backstage.models.UnlockRequest
import com.alvevel.ui.screens.chat.downloadmanager.AppDownloadManager
import com.alvevel.ui.screens.chat.downloadmanager.DownloadState
import com.alvevel.ui.screens.chat.downloadmanager.IDownloadManager
import com.alvevel.ui.screens.chat.downloadmanager.IDownloadProgress
import com.alvevel.ui.screens.chat.model.FileRequest
import com.alvevel.ui.screens.chat.model.GetNewMessageRequest
import com.alvevel.ui.screens.chat.model.GetVideoUrlRequest
import com.alvevel.ui.screens.chat.model.RequestHistoryChat
import com.alvevel.ui.screens.chat.models.ChatMessage
import com.alvevel.ui.screens.chat.models.ChatUser
import com.alvevel.ui.screens.chat.models.DownloadFile
import com.alvevel.ui.screens.chat.models.DownloadFileTempPrefers
import com.alvevel.ui.screens.chat.passiveViews.adapter.ChatAdapter
import com.alvevel.ui.screens.chat.view.IChatView
import com.alvevel.ui.screens.recorder.model.request.CheckMutualFavoriteRequest
import com.alvevel.ui.screens.template.model.response.Template

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.IOException
import java.text.ParseException
import java.util.Date

/**
 * senderId and receiverId are fixed at construction and serve as from and to for stickers, voice
 * notes, typing and resends. api and chatService are nullable, and every call made through them
 * with ?. is skipped silently when they are null.
 */
class ChatPresenter(var context: Context, var api: Api?, private var chatService: ChatService?, var senderId: String, var receiverId: String) : IChatPresenter, IDownloadProgress {

    /**
     * Path of the voice note being recorded. The delayed record runnable sets it, and stopRecord,
     * deleteFileRecord and sendRecordAudio read it. It stays empty until the first recording
     * starts, which deleteFileRecord treats as nothing to delete.
     */
    private var filePath = ""
    private lateinit var localBroadcast: LocalBroadcastManager
    var chatView: IChatView? = null
    private val imageApi: ImageApi = RetrofitImageApi()

    private lateinit var iDownloadManager: IDownloadManager
    /**
     * Maps a chat message id to the DownloadManager id of its audio file, so a finished download
     * can be traced back to its message. It is assigned in addAudioFileReceiveToList.
     */
    lateinit var audioReceiveList: HashMap<String, Long>
    /**
     * waitingDownload and downloadId remember an in-flight audio download across onStop and
     * onStart, so bindDownloadProgress can restore or close the progress UI. downloadId is -1 when
     * no download is tracked.
     */
    private var waitingDownload: Boolean = false
    private var downloadId: Long = -1
    private val chatDB = ChatDBManager()
    private val disposable = CompositeDisposable()
    private var recordReceiver: BroadcastReceiver? = null

    /**
     * Last mutual-favorite answer from the server. onDestroyView deletes the local conversation
     * when review mode is on and this is false.
     */
    private var isMutualFavorite: Boolean = false
    /**
     * Friend profile from requestBasicInfo. Its point costs and isContacted flag drive the photo
     * unlock state, the not-enough-point dialog and the first-message banner, and each of those
     * reads falls back to a default while this is still null.
     */
    var basicInfoResponse: GetBasicInfoResponse? = null

    private var mediaPlayer: MediaPlayer? = null

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the presenter. It runs the 500 ms elapsed-time polling during audio playback.
     */
    private val handlerElapsed = Handler()
    private var runnableElapsed: Runnable? = null
    /**
     * Adapter position of the audio row being played, kept so playback can start on the right row
     * once its download finishes.
     */
    var mP: Int = 0
    private var chatReceiver: BroadcastReceiver? = null

    /**
     * A touch must be held this long, in ms, before recording starts. touchUp removes the pending
     * runnable, so a shorter tap records nothing.
     */
    private val RECORD_DELAY_TIME = 500L
    /**
     * Updated on every touch move. Together with isSendAudio it decides at touchUp whether the
     * recorded file is deleted or sent.
     */
    private var isDragToDelete: Boolean = false
    private var isSendAudio: Boolean = false

    /**
     * Marks that the text changed after a template was placed. sendMessage then drops the
     * template, so edited text goes out as plain text.
     */
    private var isTextChange: Boolean = false
    private var currentTemplate: Template? = null
    /**
     * Stops checkAutoFillDefaultTemplate from overwriting a template just returned by the picker.
     * sendMessage clears it.
     */
    private var isEgnore: Boolean = false

    /**
     * Last media action launched. handleGrantCamera replays it when a camera permission request
     * with code 3 comes back granted. It changes only when one of the four launch methods actually
     * runs.
     */
    private var mTypeMedia = MEDIA_TYPE.TAKE_PHOTO

    /**
     * friend is set by initFriendInfo and me by onCreate. The incoming-message handlers read both,
     * so both calls must happen before the chat receiver fires.
     */
    private lateinit var friend: ChatUser
    private lateinit var me: ChatUser

    companion object {
        /**
         * Request tags passed with each API call. onDestroyView cancels by the GET_CHAT_HISTORY
         * and GET_BASIC_INFO tags.
         */
        const val GET_CHAT_HISTORY = "get.history.chat"
        const val GET_NEW_MESSAGE = "get.new.message"
        const val UNLOCK = "unlock"
        const val GET_BASIC_INFO = "get.basic.info"
        const val CHECK_UNLOCK = "check.unlock"
        const val GET_DURATION_VIDEO = "get_duration_video"
        const val REQUEST_VIDEO_URL = "request.video.url"
        const val REQUEST_CROP_PHOTO = 10000

        const val CHECK_FAVORITE = "check.favorite"
        const val ADD_FAVORITE = "add.favorite"
        const val REMOVE_FAVORITE = "remove.favorite"
        const val BLOCK_USER = "block.user"
        const val REPORT = "report"

        const val REQUEST_PHOTO = 1000
        const val REQUEST_VIDEO = 3000

        /**
         * Maximum video length in seconds. The media pickers receive it in milliseconds, 90 * 1000
         * = 90000.
         */
        val TIME_LIMIT_VIDEO = 90
        /**
         * Page size for chat history requests.
         */
        const val TAKE = 24
    }

    enum class MEDIA_TYPE {
        TAKE_PHOTO,
        TAKE_VIDEO,
        CHOOSE_PHOTO,
        CHOOSE_VIDEO
    }
    /**
     * Friend profile filled from requestBasicInfo. Its memo feeds the memo layout, and isContacted
     * decides whether a default template is auto-filled.
     */
    var chatUser = ChatUser()

    private lateinit var mScreenReceiver: ScreenReceiver
    /**
     * Starts as PRESENT, so read receipts flow until a screen-off broadcast arrives. After ON,
     * receipts stay blocked until the user unlocks and the status returns to PRESENT.
     */
    private var mScreenStatus: ScreenStatus = ScreenStatus.PRESENT
    private var isTracking = true

    enum class ScreenStatus {
        ON,
        OFF,
        PRESENT
    }

    /**
     * Listens for screen on, screen off and user-present broadcasts on the activity. Only PRESENT
     * lets sendReadMessage through. When the user unlocks, every unread row already in the adapter
     * is acknowledged, which sends the receipts held back while the screen was off or locked.
     * unregisterScreenReceiver assumes this ran first.
     */
    override fun registerScreenReceiver(activity: Activity, adapter: ChatAdapter, userId: String) {
        mScreenReceiver = ScreenReceiver(object : ScreenReceiver.ScreenListener {
            override fun onScreenPresent() {
                AppLog.w("onScreenPresent")

                mScreenStatus = ScreenStatus.PRESENT

                // check messages
                this@ChatPresenter.checkReadMessage(adapter, userId)
            }

            override fun onScreenOn() {
                AppLog.w("onScreenOn")

                mScreenStatus = ScreenStatus.ON
            }

            override fun onScreenOff() {
                AppLog.w("onScreenOff")

                mScreenStatus = ScreenStatus.OFF
            }

        })

        val filter = IntentFilter(Intent.ACTION_SCREEN_ON)
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        filter.addAction(Intent.ACTION_USER_PRESENT)
        activity.registerReceiver(mScreenReceiver, filter)
    }

    override fun unregisterScreenReceiver(activity: Activity) {
        activity.unregisterReceiver(mScreenReceiver)
    }

    /**
     * Sends one read receipt per unread adapter row, skipping header rows and the typing
     * indicator. Nothing is sent when userId equals the signed-in user's id, and a missing own id
     * becomes an empty string.
     */
    private fun checkReadMessage(adapter: ChatAdapter, userId: String) {
        val ownerId = UserPrefs.get().getUserId() ?: ""
        for (message in adapter.items) {
            if (ownerId != userId && !message.isHeader && message.msgType != "TYPING" && message.isNotRead) {
                sendReadMessage(ownerId, userId, message.msgId)
            }
        }
    }

    override fun registerLocalBroadcast(context: Context?) {
        // The !! throws on a null context. Every register and unregister method below depends on
        // this assignment.
        localBroadcast = LocalBroadcastManager.getInstance(context!!)
    }

    /**
     * Also creates the record handler on the calling thread's looper, so touch and record methods
     * need this call first.
     */
    override fun initPassiveView(view: IChatView) {
        this.chatView = view
        handler = Handler()

    }

    /**
     * Takes a snapshot of the signed-in user from UserPrefs. A missing id, name or avatar becomes
     * an empty string.
     */
    private fun initMyInfo() {
        me = ChatUser()
        me.id = UserPrefs.get().getUserId() ?: ""
        me.name = UserPrefs.get().getUserName() ?: ""
        me.avatar = UserPrefs.get().getAvatarId() ?: ""
        me.gender = UserPrefs.get().getGender()
    }

    override fun onCreate(bundle: Bundle?) {
        initMyInfo()

        // Must run before onStart, which registers this presenter for download progress on this
        // manager.
        iDownloadManager = AppDownloadManager.newInstance(Handler())
    }

    /**
     * Shows the blocked state at once when Utilities reports this friend as blocked. The chat view
     * has to be attached already for that call to reach it.
     */
    override fun initFriendInfo(friend: ChatUser) {
        this.friend = friend
        if (Utilities.isBlockedWithUser(this.friend.id)) {
            chatView?.onBlockUser()
        }
    }

    override fun onDestroy() {

    }

    override fun onSavedInstanceState(outState: Bundle?) {
        TODO("not implemented")
    }

    /**
     * Loads one page of TAKE (24) messages older than time, where an empty time asks for the
     * newest page. On failure only the local unsent rows are shown. On success each item gets its
     * file data, a status (4 if read, 3 if unread) and a local time, and the page goes to the
     * view. For the first page the unsent rows from the database follow.
     */
    override fun getHistory(userId: String, time: String) {
        val data = RequestHistoryChat(userId, time, TAKE)
        api?.getChatHistory(GET_CHAT_HISTORY, data, { _, _ ->
            loadMessageDb(userId)
            chatView?.dismissLoadHistory()
        }) { _, response ->
            if (response.isSuccess) {
                if (basicInfoResponse?.isContacted == false) {
                    chatView?.showFirstMessageChat()
                }

                response.data?.let {
                    // Walks the indices from the end, so removeAt never shifts entries still to be
                    // visited. For a 3-item list, removing index 2 leaves indices 1 and 0 where
                    // they were.
                    for (index in it.indices.reversed()) {
                        val chatMessageItem = it[index]

                        // Rows whose whole content is a bare single-letter file type code are
                        // dropped from the page.
                        if (chatMessageItem.content == "p" ||
                                chatMessageItem.content == "v" ||
                                chatMessageItem.content == "a") {
                            it.removeAt(index)
                        } else {
                            chatMessageItem.createFileMsg()

                            if (!chatMessageItem.isNotRead) {
                                chatMessageItem.statusMessage = 4
                            } else {
                                chatMessageItem.statusMessage = 3
                            }

                            // A row with a null time stamp stays in the list unconverted. continue
                            // only skips the conversion lines, which are the last steps of the
                            // loop body.
                            val timeStamp = chatMessageItem.timeStamp ?: continue
                            chatMessageItem.timeStamp = DateUtil.convertGMTtoLocale(timeStamp)
                            chatMessageItem.timeInMillisecond = DateUtil.convertTimeToMilisecond(timeStamp)
                        }
                    }
                    chatView?.loadDataSuccess(it)
                }
            }
            // Only the first page pulls the local failed messages, so older pages do not add them
            // again.
            if (time.isEmpty()) {
                loadMessageDb(userId)
            }
            chatView?.dismissLoadHistory()
        }
    }

    /**
     * Without a last time there is nothing to compare against, so the first history page is loaded
     * instead. Otherwise the local time is converted back to GMT for the server, and each returned
     * message is prepared like a history row and appended. Rows with null content are still
     * converted but are not appended.
     */
    override fun getNewMessage(userId: String, lastTimeMessage: String) {
        if (lastTimeMessage.isEmpty()) {
            getHistory(userId, lastTimeMessage)
        } else {

            val timeStampGMT = DateUtil.convertLocaleToGMT(lastTimeMessage)

            val data = GetNewMessageRequest(userId, timeStampGMT)
            api?.getNewChatMessage(GET_NEW_MESSAGE, data, { _, _ ->
                chatView?.dismissLoadHistory()
            }) { _, apiResponse ->
                if (apiResponse.isSuccess) {
                    apiResponse.data?.let { list ->

                        if (basicInfoResponse?.isContacted == false && list.isEmpty()) {
                            chatView?.showFirstMessageChat()
                        } else {
                            chatView?.hideFirstMessageChat()
                        }

                        // Reversed in place, so items reach appendMessage in the opposite of the
                        // order the server returned.
                        list.reverse()
                        for (item in list) {
                            item.createFileMsg()

                            if (!item.isNotRead) {
                                item.statusMessage = 4
                            } else {
                                item.statusMessage = 3
                            }
                            item.timeStamp?.let {
                                item.timeStamp = DateUtil.convertGMTtoLocale(it)
                                item.timeInMillisecond = DateUtil.convertTimeToMilisecond(it)
                            }
                            if (item.content == null) {
                                continue
                            }
                            chatView?.appendMessage(item)
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads rows marked as errors for this pair on the io thread and hands them to the view on the
     * main thread. Rows that fail to map to a ChatMessage are dropped, and an empty result makes
     * no view call.
     */
    override fun loadMessageDb(userId: String) {
        val ownerId = UserPrefs.get().getUserId() ?: ""
        disposable.add(chatDB.getMessageErrorByUserId(userId, ownerId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ list ->
                    val listResult = list.map { it.makeChatMessage() }

                    if (listResult.isNotEmpty()) {
                        val listMessage = arrayListOf<ChatMessage>()
                        for (message in listResult) {
                            message?.let { mess ->
                                listMessage.add(mess)
                            }
                        }
                        chatView?.addMessageError(listMessage)
                    }
                }, { e -> AppLog.e("Unable receiverId update username error $e") }))
    }

    /**
     * Toggles the more-options popup: hides it when it is showing, otherwise asks the view to show
     * it.
     */
    override fun clickChatMore(mPopupChatMoreOptions: PopupWindow?) {
        if (mPopupChatMoreOptions != null && mPopupChatMoreOptions.isShowing) {
            chatView?.hiddenChatMoreOptions()
        } else {
            chatView?.showChatMoreLayout()
        }
    }

    override fun clickChatMemo() {
        chatView?.showChatMemoLayout(chatUser.memo)
    }

    /**
     * Toggles the friend in the local favorite list. Removing also clears the mutual flag,
     * decrements the favorite count and updates the call, mutual and block UI. Adding only saves
     * locally and refreshes the favorite icon, because mutual status needs a separate check. An
     * unsuccessful response leaves everything unchanged.
     */
    override fun onFavorite(userId: String) {
        chatView?.hiddenPopupWindow()
        if (FavoritePrefs.get().hasContainFav(userId)) {
            val data = RemoveFavoriteRequest(userId)
            api?.removeFavorite(REMOVE_FAVORITE, data, { _, _ -> }) { _, apiResponse ->
                if (apiResponse.isSuccess) {
                    isMutualFavorite = false
                    FavoritePrefs.get().removeFavorite(userId)
                    UserPrefs.get().decreaseFavorite()

                    chatView?.updateFavorite()
                    chatView?.updateStatusCallWhenFavoriteChange(false)
                    chatView?.showConfirmRemovedFavoriteDialog()
                    chatView?.updateMutualFavorite(false)
                    chatView?.blockChat(false)
                }
            }
        } else {
            val data = AddFavoriteRequest(userId)
            api?.addFavorite(ADD_FAVORITE, data, { _, _ -> }) { _, apiResponse ->
                if (apiResponse.isSuccess) {
                    FavoritePrefs.get().saveFavorite(userId)
                    chatView?.updateFavorite()
                }
            }
        }
    }

    /**
     * Runs the check only for its effects on the view; the default callback ignores the result.
     */
    override fun checkMutualFavoriteToShowChatView(userId: String) {
        checkMutualFavorite(userId)
    }

    /**
     * Every checkMutualFavoriteTo* method follows this pattern: the action runs only on a true
     * result, and a false one shows the one-sided-favorite dialog. When the request fails, the
     * callback never fires and nothing happens.
     */
    override fun checkMutualFavoriteToVoiceCall(userId: String) {
        checkMutualFavorite(userId) { result ->
            if (result) {
                chatView?.executeVoiceCall()
            } else {
                chatView?.showDialogOneUserUnFavorite()
            }
        }
    }

    override fun checkMutualFavoriteToVideoCall(userId: String) {
        checkMutualFavorite(userId) { result ->
            if (result) {
                chatView?.executeVideoCall()
            } else {
                chatView?.showDialogOneUserUnFavorite()
            }
        }
    }

    override fun checkMutualFavoriteToSendMessage(sender: String, receiver: String, msg: Editable) {
        checkMutualFavorite(receiver) { result ->
            if (result) {
                this.sendMessage(sender, receiver, msg)
            } else {
                chatView?.showDialogOneUserUnFavorite()
            }
        }
    }

    /**
     * The picker opens only if isPermissionGrant already returns true. A later grant under request
     * code 4 does not reopen the picker, because that code only resumes recording.
     */
    override fun checkMutualFavoriteToChoosePhoto(activity: Activity, userId: String) {
        checkMutualFavorite(userId) { result ->
            if (result) {
                if (isPermissionGrant(activity)) {
                    photoPickerFile()
                }
            } else {
                chatView?.showDialogOneUserUnFavorite()
            }
        }
    }

    /**
     * Camera actions use request code 3, so a later grant replays the stored media action through
     * handleGrantCamera.
     */
    override fun checkMutualFavoriteToTakePhoto(activity: Activity, userId: String) {
        checkMutualFavorite(userId) { result ->
            if (result) {
                if (isPermissionCamera(activity)) {
                    takePhotoByCamera()
                }
            } else {
                chatView?.showDialogOneUserUnFavorite()
            }
        }
    }

    override fun checkMutualFavoriteToChooseVideo(activity: Activity, userId: String) {
        checkMutualFavorite(userId) { result ->
            if (result) {
                if (isPermissionGrant(activity)) {
                    videoPickerFile()
                }
            } else {
                chatView?.showDialogOneUserUnFavorite()
            }
        }
    }

    override fun checkMutualFavoriteToTakeVideo(activity: Activity, userId: String) {
        checkMutualFavorite(userId) { result ->
            if (result) {
                if (isPermissionCamera(activity)) {
                    videoPhotoByCamera()
                }
            } else {
                chatView?.showDialogOneUserUnFavorite()
            }
        }
    }

    override fun checkMutualFavoriteToPreviousPhoto(userId: String) {
        checkMutualFavorite(userId) { result ->
            if (result) {
                chatView?.executePreviousPhoto()
            } else {
                chatView?.showDialogOneUserUnFavorite()
            }
        }
    }

    /**
     * Recording needs both storage and microphone permission. A later grant of RECORD_AUDIO under
     * code 4 switches the view to record mode.
     */
    override fun checkMutualFavoriteToRecord(activity: Activity, userId: String) {
        checkMutualFavorite(userId) { result ->
            if (result) {
                if (isPermissionRecord(activity)) {
                    chatView?.switchToRecord()
                }
            } else {
                chatView?.showDialogOneUserUnFavorite()
            }
        }
    }

    override fun checkMutualFavoriteToTemplate(userId: String) {
        checkMutualFavorite(userId) { result ->
            if (result) {
                chatView?.executeTemplate()
            } else {
                chatView?.showDialogOneUserUnFavorite()
            }
        }
    }

    /**
     * Outside review mode (isAlvevelPassReview false), every action is allowed at once with true.
     * In review mode the server decides. The answer is stored, a mutual result is saved as a local
     * favorite, the mutual and block UI are updated, and only then is onResult called. A failed or
     * unsuccessful response calls nothing, and missing data counts as false.
     */
    private fun checkMutualFavorite(userId: String, onResult: (Boolean) -> Unit = {}) {
        if (ReviewPrefs.get().isAlvevelPassReview()) {
            val data = CheckMutualFavoriteRequest(userId)
            api?.checkMutualFavorite(CHECK_FAVORITE, data, { _, _ -> }) { _, apiResponse ->
                if (apiResponse.isSuccess) {
                    val isMutualFavorite = apiResponse.data?.isMutualFavorite ?: false
                    this.isMutualFavorite = isMutualFavorite

                    if (isMutualFavorite) {
                        FavoritePrefs.get().saveFavorite(userId)
                    }

                    chatView?.updateMutualFavorite(isMutualFavorite)
                    chatView?.blockChat(isMutualFavorite)

                    onResult(isMutualFavorite)
                }
            }
        } else {
            onResult(true)
        }
    }

    /**
     * After the server accepts the block, the friend is told through the chat service before the
     * view switches to its blocked state.
     */
    override fun onBlock(userId: String) {
        chatView?.hiddenPopupWindow()
        val data = BlockUserRequest(userId)
        api?.blockUser(BLOCK_USER, data, { _, _ -> }) { _, apiResponse ->
            if (apiResponse.isSuccess) {
                sendBlockMessage()
                chatView?.onBlockUser()
            }
        }
    }

    internal fun sendBlockMessage() {
        chatService?.sendBlockMessage(receiverId)
    }

    override fun onReport(userId: String, reportType: Int) {
        // Every report sent from this screen carries a fixed 2 as the third argument.
        val data = ReportRequest(userId, reportType, 2)
        api?.report(REPORT, data, { _, _ -> }) { _, apiResponse ->
            if (apiResponse.isSuccess) {
                chatView?.showConfirmReportedDialog()
            }
        }
    }

    /**
     * One receiver handles every chat action this screen uses. Any case added to the when below
     * must also be added to the filter, or it never arrives. Registration needs
     * registerLocalBroadcast first.
     */
    override fun registerReceiveChatListener() {
        chatReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                intent ?: return
                when (intent.action) {
                    "action.chat.message" -> handleChatMessageReceived(intent)
                    "action.chat.file" -> handleFileMessageReceived(intent)
                    "action.chat.call" -> handleCallMessageReceived(intent)
                    "action.chat.gift" -> handleGiftMessageReceived(intent)
                    "action.chat.sticker" -> handleStickerMessageReceived(intent)
                    "action.db.insert.message" -> {
                        val message = intent.getParcelableExtra<ChatMessage>("extra.message")
                        message?.let { chatView?.addNewMessage(it) }
                    }
                    "action.db.delete.message" -> {
                        val message = intent.getParcelableExtra<ChatMessage>("extra.message")
                        chatView?.deleteMessage(message)
                    }
                    "action.sent.no.db.message" -> {
                        // A message that was sent but not saved is marked as own. When it carries
                        // a time stamp, that stamp is replaced by the current time as formatted by
                        // DateUtil and its millisecond value is recomputed; without one, it is
                        // shown as is.
                        val message = intent.getParcelableExtra<ChatMessage>("extra.message") ?: return
                        message.isOwn = true
                        val strTimeStamp = message.timeStamp
                        if (!strTimeStamp.isNullOrEmpty()) {
                            val gmt = DateUtil.getTimeStampToString(Date(System.currentTimeMillis()))
                            message.timeStamp = gmt

                            message.timeInMillisecond = DateUtil.convertTimeToMilisecond(message.timeStamp ?: "")
                        }
                        chatView?.addNewMessage(message)
                    }
                    "action.db.update.message" -> {
                        val message = intent.getParcelableExtra<ChatMessage>("extra.message")

                        if (message != null) {
                            chatView?.updateMessage(message)
                        }
                    }
                    "action.db.update.message.2" -> {
                        val message = intent.getParcelableExtra<ChatMessage>("extra.message")
                        val id1 = intent.getStringExtra("extra_id_message_1")

                        if (message != null && id1 != null) {
                            chatView?.updateMessage(message, id1)
                        }
                    }
                    "action.update.status" -> {
                        // Only flag 0 marks the message as sent. Any other value, including the -1
                        // default for a missing extra, just closes the upload progress.
                        val messageId = intent.getStringExtra("message.id")
                        val index = intent.getIntExtra("flag.upload", -1)
                        chatView?.dismissProgressUpload()
                        if (index == 0) {
                            messageId?.let { chatView?.updateStatusSentSuccess(it, index) }
                        }
                    }
                    "action.chat.typing" -> {
                        // The unchecked cast requires every typing broadcast to carry a Message.
                        val message = intent.getSerializableExtra("extra.message") as Message
                        handleTyping(message)
                    }
                    "action.chat.read.all" -> chatView?.updateReadAll()
                    "action.not.enough.point" -> {
                        // Gender 0 gets the male dialog. Otherwise the female dialog receives the
                        // point figure from the broadcast (0 when absent) and the friend's
                        // chat_point, which is 0 until basic info loads.
                        val point = intent.getIntExtra("point.number", 0)

                        if (UserPrefs.get().getGender() == 0) {
                            chatView?.showNotEnoughPointMale()
                        } else {
                            var contactPoint = 0
                            basicInfoResponse?.chat_point?.let {
                                contactPoint = it
                            }
                            chatView?.showNotEnoughPointFemale(point, contactPoint)
                        }
                    }
                    "action.start.upload" -> chatView?.showProgressViewUpload()
                    "action.finish.upload" -> chatView?.dismissProgressUpload()
                    "action.hide.key.board" -> {
                        chatView?.hideSoftKeyboard()
                        chatView?.hidePanel()
                    }
                    "action.chat.read" -> {
                        val currentMessageId = intent.getStringExtra("extra_message_id") ?: ""
                        chatView?.updateReadStatus(currentMessageId)
                    }
                }
            }
        }

        val filter = IntentFilter()
        filter.addAction("action.db.update.message")
        filter.addAction("action.db.insert.message")
        filter.addAction("action.db.delete.message")
        filter.addAction("action.sent.no.db.message")
        filter.addAction("action.chat.message")
        filter.addAction("action.chat.file")
        filter.addAction("action.chat.gift")
        filter.addAction("action.chat.sticker")
        filter.addAction("action.update.status")
        filter.addAction("action.chat.typing")
        filter.addAction("action.chat.read.all")
        filter.addAction("action.not.enough.point")
        filter.addAction("action.start.upload")
        filter.addAction("action.finish.upload")
        filter.addAction("action.chat.call")
        filter.addAction("action.hide.key.board")
        filter.addAction("action.chat.read")
        filter.addAction("action.db.update.message.2")
        chatReceiver?.let {
            localBroadcast.registerReceiver(it, filter)
        }
    }

    /**
     * Accepts calls in either direction between this user and the friend. Start events (SVIDEO,
     * SVOICE) are ignored, EVIDEO and CALLREQ keep their names, and every other type becomes
     * EVOICE. The row is also written to the database on the io thread without waiting. An
     * incoming call gets a read receipt before it is appended.
     */
    private fun handleCallMessageReceived(intent: Intent) {
        val message = intent.getSerializableExtra("extra.message") as Message
        if (friend.id != message.from && friend.id != message.to) {
            return
        }

        val callMessage = when (message.msgType) {
            MessageType.SVIDEO -> return
            MessageType.EVIDEO -> "EVIDEO"
            MessageType.SVOICE -> return
            MessageType.CALLREQ -> "CALLREQ"
            else -> "EVOICE"
        }

        val chatMessage = ChatMessage(message.id,
                message.value,
                Utilities.getTimeInGMT(),
                false,
                callMessage)
        // A call counts as own when its sender is the signed-in user.
        chatMessage.isOwn = message.from == UserPrefs.get().getUserId()


        val messageCall = DbMessage(message)
        messageCall.timeStamp = System.currentTimeMillis()

        disposable.add(Completable.fromAction {
            chatDB.addCallMessage(messageCall)
        }.subscribeOn(Schedulers.io())
                .subscribe {
                    // do nothing
                })

        if (!chatMessage.isOwn) {
            if (chatMessage.readTime.isNullOrEmpty()) {
                val from = me.id
                sendReadMessage(from, friend.id, chatMessage.msgId)
            }
        }
        chatView?.appendMessage(chatMessage)
    }

    /**
     * Only stickers sent by the friend are shown. An unread one gets a read receipt before it is
     * added.
     */
    private fun handleStickerMessageReceived(intent: Intent) {
        val message = intent.getSerializableExtra("extra.message") as Message
        if (friend.id != message.from) {
            return
        }

        val chatMessage = ChatMessage(message.id,
                message.value,
                Utilities.getTimeInGMT(),
                false,
                "STK")

        if (chatMessage.isNotRead) {
            val from = me.id
            sendReadMessage(from, friend.id, chatMessage.msgId)
        }
        chatView?.addNewMessage(chatMessage)
    }

    /**
     * Uses the same sender filter as stickers, but the row is added before the read receipt is
     * sent.
     */
    private fun handleGiftMessageReceived(intent: Intent) {
        val message = intent.getSerializableExtra("extra.message") as Message
        if (friend.id != message.from) {
            return
        }

        val chatMessage = ChatMessage(message.id,
                message.value,
                Utilities.getTimeInGMT(),
                false,
                "GIFT")

        chatView?.addNewMessage(chatMessage)
        if (chatMessage.isNotRead) {
            val from = me.id
            sendReadMessage(from, friend.id, chatMessage.msgId)
        }
    }

    /**
     * Only the finishing part of a file transfer from the friend produces a row. Its type code
     * maps 'a' to AUDIO, 'p' to PHOTO and 'v' to VIDEO. The row is passed to the view's
     * updateMedia, acknowledged when unread, and then appended.
     */
    private fun handleFileMessageReceived(intent: Intent) {
        val message = intent.getSerializableExtra("extra.message") as FileMessage
        if (message.from != friend.id) {
            return
        }
        AppLog.d("File Name received=" + message.fileName)
        AppLog.d("File Id received=" + message.fileId)
        AppLog.d("File Type received=" + message.fileType)
        if (message.isStart) {
            val statusChatMessage = when (message.fileType) {
                "a" -> "AUDIO"
                "p" -> "PHOTO"
                "v" -> "VIDEO"
                else -> null
            }
            statusChatMessage ?: return

            ChatMessage(message.id, message.value, Utilities.getTimeInGMT(), false, statusChatMessage, fileMessage = message)
        } else {
            val statusChatMessage = when (message.fileType) {
                "a" -> "AUDIO"
                "p" -> "PHOTO"
                "v" -> "VIDEO"
                else -> null
            }

            val chatMessage = ChatMessage(message.id, message.value, Utilities.getTimeInGMT(), false, statusChatMessage, fileMessage = message)

            if (statusChatMessage == "PHOTO") {
                // A received photo starts unlocked when viewing it costs nothing: view_image_point
                // is 0 or negative, or basic info has not loaded yet.
                chatMessage.isUnlock = (basicInfoResponse?.view_image_point ?: 0) <= 0
            }

            try {
                if (statusChatMessage == "PHOTO" || statusChatMessage == "VIDEO") {
                    // Photos and videos carry their server file status as a numeric string. Audio
                    // and any other type are given 1.
                    chatMessage.serverStatusFile = Integer.parseInt(message.fileStatus)
                } else {
                    chatMessage.serverStatusFile = 1
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            chatView?.updateMedia(chatMessage)

            if (!chatMessage.isOwn && chatMessage.isNotRead) {
                val from = me.id
                sendReadMessage(from, friend.id, message.id)
            }
            chatView?.appendMessage(chatMessage)
        }
    }

    /**
     * Merges a finished file message into its start row. It scans the adapter from the last row
     * backwards for the row whose msgId equals messageStartId, swaps in the new file data and
     * resets the row's status to 4 (read) or 3 (unread). When no start row matches, the finished
     * message is added as a new row. A null message or id returns at once.
     */
    override fun updateMedia(newChatMessage: ChatMessage?, adapter: ChatAdapter) {
        newChatMessage ?: return
        newChatMessage.msgId ?: return
        var isFound = false
        var item: ChatMessage?
        for (i in adapter.itemCount - 1 downTo 0) {
            item = adapter.items[i]
            item ?: continue
            if (item.fileMessage == null) {
                continue
            }

            if (newChatMessage.fileMessage!!.messageStartId == item.msgId) {
                isFound = true
                item.fileMessage = newChatMessage.fileMessage

                if (!item.isNotRead) {
                    item.statusMessage = 4
                } else {
                    item.statusMessage = 3
                }

                break
            }
        }
        if (!isFound) {
            chatView?.addNewMessage(newChatMessage)
        }
    }

    /**
     * Text counts only when it comes from the friend. The typing indicator is removed before the
     * text is appended, and null content becomes an empty string first.
     */
    private fun handleChatMessageReceived(intent: Intent) {
        val message = intent.getSerializableExtra("extra.message") as Message
        if (message.from != friend.id) {
            return
        }

        val chatMessage = ChatMessage(message.id,
                message.value,
                Utilities.getTimeInGMT(),
                false,
                "PP")

        if (chatMessage.isNotRead) {
            sendReadMessage(me.id, message.from, message.id)
        }

        chatMessage.content = chatMessage.content ?: ""

        chatView?.removeTypingMessage()
        chatView?.appendMessage(chatMessage)
    }

    /**
     * Receipts are dropped unless the screen is unlocked and in front of the user.
     * registerScreenReceiver sends them for unread rows on unlock.
     */
    private fun sendReadMessage(currentId: String, toSendId: String, msgId: String) {
        if (mScreenStatus != ScreenStatus.PRESENT) {
            return
        }

        chatService?.sendReadMessage(currentId, toSendId, msgId)
    }

    override fun unRegisterReceiveChatListener() {
        // Does nothing if the listener was never registered.
        chatReceiver?.let { localBroadcast.unregisterReceiver(it) }
    }

    /**
     * The steps run in order. A template that was edited is dropped, and age verification or the
     * banned-word list can abort the send. The text then passes through HTML so emoji become
     * codes, and back to plain text. Ideographic spaces (U+3000) become normal spaces and the
     * result is trimmed. Blank text stops here without clearing the box.
     */
    override fun sendMessage(sender: String, receiver: String, msg: Editable) {
        if (isTextChange) {
            resetCurrentTemplate()
        }
        if (showVerifyAgePopup()) {
            return
        }

        if (Utilities.isContainDirtyWord(DirtyWords.LIST_CHAT_BANNED, msg.toString(), context)) {
            return
        }
        val messageConvert = Html.toHtml(msg)
        val messageAfterConvert = Html.fromHtml(EmoticonUtils.convertEmojiToCode(messageConvert).toString()).toString()
        AppLog.d("Send message: sender: $sender + \nreceiver: $receiver + \n msg: $msg")
        val messageTrim = messageAfterConvert.replace("\u3000", " ").trim()
        if (messageTrim.isEmpty()) {
            return
        }
        // The template id is sent only while the box holds exactly the template text. For id 7 and
        // text Hello the payload is 7/Hello; any other text goes out plain.
        if (!currentTemplate?.tempContent.isNullOrEmpty() && currentTemplate?.tempContent == msg.toString()) {
            val messSend = "${currentTemplate?.tempId}/$messageTrim"
            chatService?.sendMessageTempalate(sender, receiver, messSend)
        } else {
            chatService?.sendMessageText(sender, receiver, messageTrim)
        }
        // After a send, the template, the edit flag and the ignore flag are all reset, so the next
        // auto-fill can run again.
        resetCurrentTemplate()
        setIsOnTextChange(false)
        isEgnore = false
        chatView?.clearChatBox()
        chatView?.scrollToBottom()
    }

    override fun isPermissionGrant(activity: Activity): Boolean {
        // Request code 4 is shared with isPermissionRecord. onRequestPermissionsResult resumes
        // recording only when RECORD_AUDIO is in the result and was granted.
        val flagAllPermission = PermissionGrantUtils.verify(activity, arrayOf("android.permission.WRITE_EXTERNAL_STORAGE"), 4)
        return flagAllPermission
    }

    override fun isPermissionRecord(activity: Activity): Boolean {
        // Recording needs both storage and microphone permission under the shared code 4.
        val flagAllPermission = PermissionGrantUtils.verify(activity, arrayOf("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO"), 4)
        return flagAllPermission
    }

    override fun isPermissionCamera(activity: Activity): Boolean {
        // Code 3 routes the permission answer to handleGrantCamera.
        val flagAllPermission = PermissionGrantUtils.verify(activity, arrayOf("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"), 3)
        return flagAllPermission
    }

    /**
     * Answers for codes other than 3 and 4 are ignored. Code 4 looks up RECORD_AUDIO by name
     * rather than by position, because the storage-only request under the same code has no such
     * entry.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            3 -> {
                handleGrantCamera(grantResults)
            }
            4 -> {
                val recordIndex = permissions.indexOf("android.permission.RECORD_AUDIO")
                if (recordIndex >= 0 && recordIndex < grantResults.size &&
                    grantResults[recordIndex] == PackageManager.PERMISSION_GRANTED) {
                    chatView?.switchToRecord()
                }
            }
        }
    }

    override fun photoPickerFile() {
        // Each launcher records its media kind before asking the view to open the picker or
        // camera.
        mTypeMedia = MEDIA_TYPE.CHOOSE_PHOTO

        val options = MediaOptions.Builder()
                .selectPhoto().build()
        chatView?.photoPickerFile(options)
    }

    override fun takePhotoByCamera() {
        mTypeMedia = MEDIA_TYPE.TAKE_PHOTO

        val options = MediaOptions.Builder()
                .setIsCropped(false)
                .setFixAspectRatio(false)
                .selectPhoto()
                .build()
        chatView?.takePhotoByCamera(options)
    }

    override fun videoPickerFile() {
        mTypeMedia = MEDIA_TYPE.CHOOSE_VIDEO

        // Limits both picking and recording to TIME_LIMIT_VIDEO seconds and shows a warning before
        // recording.
        val options = MediaOptions.Builder()
                .setMaxVideoDuration(TIME_LIMIT_VIDEO * 1000)
                .setShowWarningBeforeRecordVideo(true)
                .selectVideo()
                .build()
        chatView?.videoPickerFile(options)
    }

    override fun videoPhotoByCamera() {
        mTypeMedia = MEDIA_TYPE.TAKE_VIDEO

        val options = MediaOptions.Builder()
                .setMaxVideoDuration(TIME_LIMIT_VIDEO * 1000)
                .setShowWarningBeforeRecordVideo(true)
                .selectVideo()
                .build()
        chatView?.videoPhotoByCamera(options)
    }

    private fun handleGrantCamera(grantResults: IntArray) {
        // The stored action runs once when any entry is granted, and not at all when every entry
        // is denied.
        for (result in grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                when (mTypeMedia) {
                    MEDIA_TYPE.TAKE_PHOTO -> takePhotoByCamera()
                    MEDIA_TYPE.TAKE_VIDEO -> videoPhotoByCamera()
                    MEDIA_TYPE.CHOOSE_PHOTO -> photoPickerFile()
                    MEDIA_TYPE.CHOOSE_VIDEO -> videoPickerFile()
                }
                return
            }
        }
    }

    /**
     * The message id joins the sender, the receiver and the current GMT time string with '&', so
     * sender A and receiver B give A&B& followed by the time. The service call is posted 500 ms
     * later on a new Handler bound to the calling thread's looper, with file type code 'p' and
     * zero audio time.
     */
    override fun sendPhoTo(senderId: String, receiverId: String, uri: Uri) {
        if (showVerifyAgePopup()) {
            return
        }

        val from = senderId
        val to = receiverId

        val timeStampGMT = DateUtil.getDateTimeInGMT()
        val timeStr = DateUtil.getTimeStampToString(timeStampGMT)
        val gmt = timeStr
        val messageID = from + "&" + to + "&" + gmt
        Handler().postDelayed({
            val fileName = Utilities.getFileName(uri) ?: ""
            chatService?.sendFirstMessage(messageID, from, to, uri.toString(), fileName, "p", 0L)
        }, 500)
    }

    /**
     * Same flow as sendPhoTo, with file type code 'v'.
     */
    override fun sendVideo(senderId: String, receiverId: String, uri: Uri) {
        if (showVerifyAgePopup()) {
            return
        }

        val from = senderId
        val to = receiverId

        val timeStampGMT = DateUtil.getDateTimeInGMT()
        val timeStr = DateUtil.getTimeStampToString(timeStampGMT)
        val gmt = timeStr
        val messageID = "$from&$to&$gmt"
        Handler().postDelayed({
            val fileName = Utilities.getFileName(uri) ?: ""
            chatService?.sendFirstMessage(messageID, from, to, uri.toString(), fileName, "v", 0L)
        }, 500)
    }

    /**
     * The row leaves the adapter at once. On the io thread the stored row is read, deleted and
     * resent by its type: text goes through sendMessageText, files through sendFirstMessage
     * reusing the old id and stored audio time, and stickers through sendStickerMessage. Other
     * types are deleted and not resent. The row is read before the delete so its data is still
     * available for the resend.
     */
    override fun resend(msg: ChatMessage) {
        val messageId = msg.msgId

        if (showVerifyAgePopup()) {
            return
        }

        chatView?.removeMsgInAdapter(msg)

        disposable.add(Completable.fromAction {
            val message = chatDB.getMessageById(messageId)
            chatDB.deleteMessage(messageId)

            message?.let {
                val messageType = it.type

                when (messageType) {
                    MessageType.PP.name -> {
                        chatService?.sendMessageText(it.senderId, it.receiverId, it.value ?: "")
                    }
                    MessageType.FILE.name -> {
                        // File and sticker resends use this screen's sender and receiver, not the
                        // ids stored in the row.
                        val from = this@ChatPresenter.senderId
                        val to = this@ChatPresenter.receiverId
                        val type = it.filePath
                        val filePath = type ?: ""
                        val filename = File(it.filePath).name
                        val fileType = it.fileType ?: ""
                        chatService?.sendFirstMessage(messageId, from, to, filePath, filename, fileType, it.timeAudio)
                    }
                    MessageType.STK.name -> {
                        val from = this@ChatPresenter.senderId
                        val to = this@ChatPresenter.receiverId
                        chatService?.sendStickerMessage(from, to, it.value ?: "")
                    }
                }
            }
        }.subscribeOn(Schedulers.io())
                .subscribe {
                    // do nothing
                })
    }

    /**
     * Deletes on the io thread without waiting; errors are not reported back.
     */
    override fun removeMessageFromDb(msgId: String) {
        disposable.add(Completable.fromAction {
            chatDB.deleteMessage(msgId)
        }.subscribeOn(Schedulers.io())
                .subscribe {
                    // do nothing
                })
    }

    /**
     * Code 0 stores the response, toggles the first-message banner, copies the profile fields into
     * chatUser and refreshes the call status and header. Code 80 means the account is deactivated
     * and shows a dialog unless the tutorial is on screen. Other codes are ignored.
     */
    override fun requestBasicInfo(userId: String) {
        val data = GetBasicInfoRequest(userId)
        api?.getBasicUserInfo(GET_BASIC_INFO, data, { _, _ -> }, { _, apiResponse ->
            when (apiResponse.code) {
                0 -> {
                    apiResponse.data?.let { data ->
                        data.postExecute()
                        basicInfoResponse = data

                        if (basicInfoResponse?.isContacted == false) {
                            chatView?.showFirstMessageChat()
                        } else {
                            chatView?.hideFirstMessageChat()
                        }

                        chatUser.age = data.age
                        chatUser.avatar = data.avataId ?: ""
                        chatUser.gender = data.gender
                        // A null job becomes -1, which getJob maps to the not-available text.
                        chatUser.job = getJob(data.job ?: -1, data.gender)
                        chatUser.name = data.userName
                        chatUser.memo = data.memo ?: ""
                        chatUser.isContacted = data.isContacted ?: false

                        chatView?.updateStatusCall(data.userId, data.isCalling, data.isVoiceWaiting, data.isVideoWaiting)
                        chatView?.updateUI(chatUser)
                        // A null region becomes 0 before the region name lookup.
                        chatView?.setTextFirstMessage(chatUser.age.toString(), RegionUtil().getRegionName(data.region ?: 0))
                    }
                }
                80 -> {
                    val isShowingTutorial = chatView?.isShowingTutorial()
                    if (isShowingTutorial != true) {
                        chatView?.showUserDeactivedDialog()
                    }
                }
            }
        })
    }

    /**
     * Gender 1 reads the female job array. Other genders use the male array, whose indices follow
     * the female ones, so a job of NUMBER_JOBS_FEMALE + 2 becomes male index 2. Any index outside
     * the chosen array, such as -1, yields the common not-available string.
     */
    private fun getJob(job: Int, gender: Int): String {
        val context = MyApplication.get()
        val resources = context.resources

        var sJob: String
        var myJob = job
        var jobArray: Array<String>
        if (gender == 1) {
            jobArray = resources.getStringArray(R.array.job_female)
        } else {
            jobArray = resources.getStringArray(R.array.job_male)
            if (myJob >= UserConst.NUMBER_JOBS_FEMALE) {
                myJob -= UserConst.NUMBER_JOBS_FEMALE
            }
        }

        sJob = if (myJob in 0 until jobArray.size) {
            jobArray[myJob]
        } else {
            resources.getString(R.string.common_n_a)
        }


        return sJob
    }

    // record control
    // record
    private lateinit var handler: Handler
    /**
     * Runs RECORD_DELAY_TIME after touchDown. It marks recording in prefs, allocates a new audio
     * file and starts the recorder on it.
     */
    private val runnable: Runnable = Runnable {
        UserPrefs.get().setRecordingProcess(true)
        filePath = StorageUtil.getAudioRecord(context).absolutePath
        chatView?.startRecord(filePath)
    }

    /**
     * Arms sending by default and restarts the delay, so a second press cancels any start still
     * pending from the first.
     */
    override fun touchDown(v: View?, event: MotionEvent?) {
        isSendAudio = true
        isDragToDelete = false
        handler.removeCallbacks(runnable)
        this@ChatPresenter.startRecord()
    }

    override fun touchMove(v: View?, event: MotionEvent?) {
        // y is measured from the button's top, so dragging more than 50 pixels above it switches
        // to delete mode. For example, y = -80 deletes and y = -20 sends. A null event throws on
        // the !!.
        if (event!!.y > -50) {
            chatView?.changeTextMove(true)
            isDragToDelete = false
            isSendAudio = true
        } else {
            chatView?.changeTextMove(false)
            isDragToDelete = true
            isSendAudio = false
        }
    }

    /**
     * In delete mode the file is removed and sending is disarmed before stopRecord, so the
     * recording stops without being sent. If the view is not recording yet, no stop or send
     * happens and the pending start is cancelled.
     */
    override fun touchUp(v: View?, event: MotionEvent?) {
        if (isDragToDelete) {
            deleteFileRecord()
            isSendAudio = false
        }
        if (chatView?.isRecording() == true) {
            stopRecord()
        }
        handler.removeCallbacks(runnable)
    }

    /**
     * Lets other components end a recording through a local "stop.record" broadcast. It needs
     * registerLocalBroadcast first.
     */
    override fun registerRecordListener() {
        recordReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent?.action == "stop.record") {
                    chatView?.stopRecordProcess()
                    stopRecord()
                }
            }
        }

        val filter = IntentFilter("stop.record")
        recordReceiver?.let { localBroadcast.registerReceiver(it, filter) }
    }

    override fun unRegisterRecordListener() {
        recordReceiver?.let { localBroadcast.unregisterReceiver(it) }
    }

    override fun startRecord() {
        handler.postDelayed(runnable, RECORD_DELAY_TIME)
    }

    /**
     * While recording, the file may still be open, so sending waits for a CLOSE_WRITE event on it
     * after the view stops the microphone. When not recording, any armed send happens at once. In
     * both cases the record flag in prefs is cleared and a pending start is cancelled.
     */
    private fun stopRecord() {
        if (chatView?.isRecording() == true) {
            val observer = object : FileObserver(filePath) {
                override fun onEvent(event: Int, path: String?) {
                    if (event == FileObserver.CLOSE_WRITE) {
                        sendRecordAudio()
                    }
                }
            }
            observer.startWatching()
            chatView?.stopRecordMic()
        } else {
            sendRecordAudio()
        }

        UserPrefs.get().setRecordingProcess(false)
        handler.removeCallbacks(runnable)
        chatView?.stopRecord()
    }

    override fun deleteFileRecord() {
        if (filePath.isEmpty()) {
            return
        }
        val file = File(filePath)
        if (file.exists()) {
            file.delete()
        }
    }

    /**
     * isSendAudio is cleared first, which keeps the observer path and the direct path from sending
     * one recording twice. Empty or missing files are deleted and skipped. Recordings that round
     * to 0 seconds stay on disk but are not sent. The whole-second duration goes in the file-name
     * argument, together with type code 'a' and the raw milliseconds.
     */
    private fun sendRecordAudio() {
        if (!isSendAudio) {
            return
        }
        isSendAudio = false
        chatView?.forwardGet()
        if (showVerifyAgePopup()) {
            return
        }


        val file = File(filePath)
        if (file.length() <= 0) {
            if (file.exists()) {
                file.delete()
            }
            return
        }

        val timeRecord = Utilities.getAudioDurationTimeLong(file.absolutePath)
        val time = parseLongTimeToInt(timeRecord)
        if (time <= 0) {
            return
        }

        chatView?.enableUIRecord(true)

        val timeStampGMT = DateUtil.getDateTimeInGMT()
        val timeStr = DateUtil.getTimeStampToString(timeStampGMT)
        val gmt = timeStr
        val duration = time.toString()
        val messageId = "$senderId&$receiverId&$gmt"
        chatService?.sendFirstMessage(messageId, senderId, receiverId, file.path, duration, "a", timeRecord)
    }

    /**
     * Rounds milliseconds to whole seconds, half up: 1499 gives 1, 2500 gives 3 and 400 gives 0.
     */
    private fun parseLongTimeToInt(audioTime: Long): Int {
        var millisecond = audioTime.toInt() / 1000
        if (audioTime % 1000 >= 500) {
            millisecond += 1
        }
        return millisecond
    }

    /**
     * Ideographic spaces are normalised and the text trimmed, and blank stickers are not sent.
     */
    override fun sendStickerMessage(stickerContent: String) {
        if (showVerifyAgePopup()) {
            return
        }

        val from = senderId
        val to = receiverId
        val messageTrim = stickerContent.replace("\u3000", " ").trim()
        if (messageTrim.isBlank()) {
            return
        }
        chatService?.sendStickerMessage(from, to, messageTrim)
    }

    /**
     * Returns true and shows the prompt only when verification is explicitly false. A null answer
     * lets the action go on.
     */
    private fun showVerifyAgePopup(): Boolean {
        if (UserPrefs.get().isVerifiedAge() == false) {
            chatView?.showVerifyAgePopup()
            return true
        }
        return false
    }

    override fun saveCurrentChattingID(userId: String) {
        UserPrefs.get().setCurrentFriendChat(userId)
    }

    /**
     * Asks notification handling, through a local broadcast keyed by the friend id, to clear this
     * friend's notifications.
     */
    override fun sendBroadcastClearNotiListConversation(userId: String) {
        val intentClearNotiDependOnUser = Intent("clear_notification_depend_on_user")
        intentClearNotiDependOnUser.putExtra("key_id_friend_chat", userId)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intentClearNotiDependOnUser)
    }

    /**
     * Only typing events from this chat's receiver to the signed-in user count. The indicator is
     * removed first, so a stop event clears it and a start event ('wt') replaces it with one fresh
     * TYPING row rather than adding a second.
     */
    private fun handleTyping(message: Message) {
        if (message.from != receiverId || message.to != UserPrefs.get().getUserId()) {
            return
        }

        val isTyping = message.value.equals("wt")

        chatView?.removeTypingMessage()

        if (isTyping) {
            val chatMessage = ChatMessage(message.id,
                    message.value,
                    Utilities.getTimeInGMT(),
                    false,
                    "TYPING")
            chatView?.addNewMessage(chatMessage)
        }
    }

    /**
     * This class uses type 3 for video and 4 for audio. The response goes to
     * CheckUnlockResponseHandler along with the row and its adapter position.
     */
    override fun requestCheckUnlock(type: Int, chatMessage: ChatMessage, p: Int) {
        val token = UserPrefs.get().getToken()
        val receiverId = this.receiverId
        val fileMsg = chatMessage.fileMessage?.fileId ?: ""
        val data = CheckUnlockRequest(token, receiverId, type, fileMsg)
        api?.checkUnlock(CHECK_UNLOCK, data, { _, _ -> }, CheckUnlockResponseHandler(chatMessage, type, this, p))
    }

    /**
     * Same request shape as the unlock check, plus the price, which is passed to
     * UnlockRequestCallback.
     */
    override fun requestUnlock(type: Int, chatMessge: ChatMessage, p: Int, unlockPrice: Int) {
        val token = UserPrefs.get().getToken()
        val receiverId = this.receiverId
        val fileMsg = chatMessge.fileMessage?.fileId ?: ""
        val data = UnlockRequest(token, type, receiverId, fileMsg)
        api?.unlockBackstage(UNLOCK, data, { _, _ -> }, UnlockRequestCallback(chatMessge, type, this, p, unlockPrice))
    }

    override fun setStatusBottomCall(voiceCallWaiting: Boolean, videoCallWaiting: Boolean) {
        chatView?.setBackgroundBottomCall(voiceCallWaiting || videoCallWaiting)
    }

    /**
     * Skipped for unverified users. 'wt' sends start-typing, and any other value sends
     * stop-typing.
     */
    override fun sendTyping(type: String) {
        val isVerifyAge = UserPrefs.get().isVerifiedAge()!!
        if (!isVerifyAge) {
            return
        }

        if ("wt" == type) {
            chatService?.sendStartTypingMessage(senderId, receiverId)
        } else {
            chatService?.sendStopTypingMessage(senderId, receiverId)
        }
    }

    /**
     * Own videos play from the local path when there is one, or else from a server URL fetched by
     * file id; a missing id does nothing. Received videos always go through the unlock check (type
     * 3) first.
     */
    override fun playVideo(chatMessage: ChatMessage) {
        val own = chatMessage.isOwn
        if (own) {
            val filePath = chatMessage.fileMessage?.filePath
            if (!filePath.isNullOrBlank()) {
                val url = chatMessage.fileMessage?.filePath ?: ""
                chatView?.goToVideoActivity("", url, "")
            } else {
                val fileId = chatMessage.fileMessage?.fileId
                if (!fileId.isNullOrBlank()) {
                    requestVideoUrl(chatMessage.fileMessage?.fileId ?: "")
                }
            }
        } else {
            requestCheckUnlock(3, chatMessage, 0)
        }
    }

    /**
     * Code 0 opens the player with the returned URL, code 46 shows the file-not-found dialog, and
     * any other code shows a toast.
     */
    internal fun requestVideoUrl(id: String) {
        val data = GetVideoUrlRequest(id)
        imageApi.getUrlVideo(REQUEST_VIDEO_URL, data, { _, _ -> }) { _, response ->
            when (response.code) {
                0 -> {
                    chatView?.goToVideoActivity(response.data?.url ?: "", "", id)
                }
                46 -> {
                    chatView?.showDialogFileNotFound("VIDEO")
                }
                else -> {
                    chatView?.showToast(R.string.can_not_play_file_not_found)
                }
            }
        }
    }

    /**
     * Remembers the row so playAudio can resume it later. A received note at position 0 needs an
     * unlock check (type 4) first. Own notes, and received notes already partway through, play
     * directly if storage permission is already granted; permission is not requested here. A row
     * without file data has a null position and skips the unlock check.
     */
    override fun onPlayAudio(chatMessage: ChatMessage, p: Int) {
        currentAudioMessage = chatMessage
        val timeAudio: Int? = chatMessage.fileMessage?.timeAudioHold?.currentPosition
        if (timeAudio == 0 && !chatMessage.isOwn) {
            requestCheckUnlock(4, chatMessage, p)
        } else {
            if (PermissionGrantUtils.checkSelfPermission(MyApplication.get(), arrayOf("android.permission.WRITE_EXTERNAL_STORAGE"))) {
                startPlayAudio(chatMessage, p)
            }
        }
    }

    /**
     * Releases the player only when both a current row and a player exist. The row reference is
     * kept for playAudio.
     */
    override fun onStopAudio() {
        if (currentAudioMessage != null && mediaPlayer != null) {
            mediaPlayer?.apply {
                if (isPlaying) {
                    pause()
                }
                stop()
                reset()
                release()
            }

            mediaPlayer = null
        }
    }

    private var currentAudioMessage: ChatMessage? = null

    internal fun playAudio(p: Int) {
        currentAudioMessage?.let {
            startPlayAudio(it, p)
        }
    }

    /**
     * Plays a downloaded note, or downloads it first. Any previous player is released and the row
     * is marked as playing. A completion listener is set to reset the row to position 0, and the
     * elapsed-time poller is restarted before the file is prepared and started. Playback seeks to
     * the row's saved position when it falls inside the file. Any of the listed exceptions
     * releases the player and shows a toast.
     */
    private fun startPlayAudio(chatMessage: ChatMessage, p: Int) {
        val filePath: String? = chatMessage.fileMessage?.filePath

        // Saved so updateAudioMessage can restart playback on the same row after a download.
        mP = p

        if (TextUtils.isEmpty(filePath)) {
            // A row without a local path is downloaded, and playback starts later from
            // onDownloadSuccessful.
            downloadAudio(chatMessage)
            return
        }

        // release any previous player before starting a new one
        mediaPlayer?.apply {
            if (isPlaying) {
                pause()
            }
            stop()
            reset()
            release()
        }
        mediaPlayer = null

        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer()
        }

        try {
            updateAudioState(chatMessage)
            mediaPlayer?.apply {
                setOnCompletionListener { mp ->
                    chatMessage.fileMessage?.isPlay = false

                    val duration: Int = mp.currentPosition
                    val timeString = Utilities.getTimeString(duration.toLong())

                    // Position 0 makes the next tap start from the beginning, and for a received
                    // note it triggers the unlock check again in onPlayAudio.
                    chatMessage.fileMessage?.timeAudioHold = TimeAudioHold(timeString, 0)
                    chatView?.notifyItemChanged(p)

                    runnableElapsed?.let {
                        handlerElapsed.removeCallbacks(it)
                    }
                }
                // Drops the poller from an earlier playback, so only one keeps running.
                runnableElapsed?.let {
                    handlerElapsed.removeCallbacks(it)
                    runnableElapsed = null
                }

                // polls the playback position every 500 ms to refresh the elapsed time
                runnableElapsed = Runnable {
                    mediaPlayer?.let { player ->
                        val totalPosition = player.currentPosition
                        AppLog.i("total position=$totalPosition")
                        // Position 0 means playback has not advanced yet, so polling continues
                        // without touching the row.
                        if (totalPosition == 0) {
                            runnableElapsed?.let { handlerElapsed.postDelayed(it, 500) }
                        } else {
                            val strElapsed = Utilities.getTimeString(totalPosition.toLong())
                            chatMessage.fileMessage?.timeAudioHold = TimeAudioHold(strElapsed, totalPosition)
                            chatView?.notifyItemChanged(p)

                            runnableElapsed?.let { handlerElapsed.postDelayed(it, 500) }
                        }
                    }
                }

                runnableElapsed?.let { handlerElapsed.post(it) }

                setDataSource(MyApplication.get(), Uri.parse(filePath))
                prepare()
                setOnPreparedListener {
                    start()
                }

                start()
                val timeCurrent: Int = chatMessage.fileMessage?.timeAudioHold?.currentPosition ?: 0

                // duration is the player's total length. A saved position of 3000 in a 10000 ms
                // file seeks to 3 s, while a saved position at or past the end leaves playback at
                // 0.
                if (duration > timeCurrent) {
                    mediaPlayer?.seekTo(timeCurrent)
                }
            }
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            onStopAudio()
            chatView?.showToast(R.string.can_not_play_file)
        } catch (e: SecurityException) {
            e.printStackTrace()
            onStopAudio()
            chatView?.showToast(R.string.can_not_play_file)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            onStopAudio()
            chatView?.showToast(R.string.can_not_play_file)
        } catch (e: IOException) {
            e.printStackTrace()
            onStopAudio()
            chatView?.showToast(R.string.can_not_play_file)
        }
    }

    /**
     * Downloads the note by file id. The returned id links the message to the download and starts
     * progress tracking.
     */
    private fun downloadAudio(chatMessage: ChatMessage) {
        if (!Utilities.isSDCardExist) {
            chatView?.showConfirmReportedDialog()
            return
        }
        val fileMsg = chatMessage.fileMessage?.fileId ?: ""
        val data = FileRequest(fileMsg)
        val downloadId = DownloadFile(MyApplication.get(), data.toUrl(), chatMessage, DownloadFile.FILETYPE.AUDIO).startDownload()
        addAudioFileReceiveToList(chatMessage.msgId, downloadId)
        onDownloadStarted(downloadId)
    }

    /**
     * A negative id from startDownload is not recorded.
     */
    private fun addAudioFileReceiveToList(id: String, downloadId: Long) {
        if (downloadId < 0) {
            return
        }
        audioReceiveList = HashMap()
        audioReceiveList[id] = downloadId
    }

    /**
     * Sets the state that bindDownloadProgress reads after onStop and onStart, and shows the
     * progress dialog.
     */
    private fun onDownloadStarted(fileId: Long) {
        waitingDownload = true
        downloadId = fileId
        chatView?.showProgressDownload()
        iDownloadManager.appendDownloadId(downloadId)
    }

    private fun updateAudioState(chatMessage: ChatMessage) {
        chatMessage.fileMessage?.isPlay = true
        chatView?.updateAudioState(chatMessage)
    }

    override fun onDownloadPending(downloadId: Long, progress: Int) {
        // change UI
        chatView?.setProgressIndeterminate(true)
    }

    override fun onDownloadRunning(downloadId: Long, progress: Int) {
        // change UI
        chatView?.setProcessDialog(progress)
    }

    /**
     * Looks up the message id for this download in DownloadFileTempPrefers and sets the row's
     * path. updateAudioMessage then resolves the id again through audioReceiveList and the
     * DownloadManager record, and starts playback at mP. All tracked ids are cleared afterwards.
     */
    override fun onDownloadSuccessful(downloadId: Long, fileUri: Uri) {
        chatView?.dismissProgressDownload()

        waitingDownload = false
        this@ChatPresenter.downloadId = -1

        val pathUrlDownload = fileUri.path ?: ""

        val messageId = DownloadFileTempPrefers.get().getMessageId(downloadId.toString())
        chatView?.updateFilePathAudio(messageId, pathUrlDownload)
        updateAudioMessage(downloadId)
        iDownloadManager.clearDownloadIds()
    }

    /**
     * Clears the waiting state and the tracked ids and shows the failure dialog; playback is not
     * attempted.
     */
    override fun onDownloadFailed(downloadId: Long, progress: Int, reason: Int) {
        waitingDownload = false
        this@ChatPresenter.downloadId = -1

        chatView?.dismissProgressDownload()
        chatView?.showDialogDownloadFailed()
        iDownloadManager.clearDownloadIds()
    }

    override fun onDownloadPaused(downloadId: Long, progress: Int) {
        // do nothing
    }

    private fun updateAudioMessage(downloadId: Long) {
        val messageId = getChatMessageIdFromDownloadId(downloadId)
        val filePath = getFilePathFileDownloaded(downloadId)

        chatView?.updateFilePathAudio(messageId, filePath)

        val chatMessage = chatView?.getMessageById(messageId)
        chatMessage?.let {
            startPlayAudio(it, mP)
        }
    }

    /**
     * Reads the local_uri column of the DownloadManager row and returns its path part. Any
     * failure, such as an empty cursor, returns an empty string.
     */
    private fun getFilePathFileDownloaded(fileId: Long): String {
        val query = DownloadManager.Query()
        query.setFilterById(fileId)
        val downloadManager = MyApplication.get()
                .getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val cursor = downloadManager.query(query)
        cursor.moveToFirst()
        try {
            val pathUrlDownload = Uri.parse(cursor.getString(cursor
                    .getColumnIndex("local_uri")))
                    .path
            cursor.close()
            return pathUrlDownload ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
            cursor.close()
        }

        return ""
    }

    /**
     * Linear search for the message id mapped to this download; returns an empty string when none
     * matches.
     */
    private fun getChatMessageIdFromDownloadId(downloadId: Long): String {
        for ((key, value) in audioReceiveList.entries) {
            if (value != null && value == downloadId) {
                return key
            }
        }

        return ""
    }

    /**
     * Always registers again for progress. If a download was waiting when the screen stopped, its
     * current state decides what follows. Success or UNKNOW closes the dialog, FAILED closes it
     * and shows the failure dialog, and any other state restores the progress bar. A success seen
     * here does not start playback.
     */
    private fun bindDownloadProgress() {
        iDownloadManager.registerDownloadProgressChange(this)

        if (!waitingDownload) {
            return
        }

        val status = iDownloadManager.getState(downloadId)
        if (status == DownloadState.SUCCESSFUL || status == DownloadState.UNKNOW
                || status == DownloadState.FAILED) {
            if (status == DownloadState.FAILED) {
                chatView?.dismissProgressDownload()
                chatView?.showDialogDownloadFailed()
                iDownloadManager.removeDownloadId(downloadId)
            } else {
                chatView?.dismissProgressDownload()
                iDownloadManager.removeDownloadId(downloadId)
            }
        } else {
            val progress = iDownloadManager.getProgress(downloadId)
            chatView?.setProcessDialog(progress)
        }
    }

    private fun unBindDownloadProgress() {
        iDownloadManager.unregisterDownloadProgressChange(this)
    }

    override fun onStart() {
        bindDownloadProgress()
    }

    override fun onStop() {
        unBindDownloadProgress()

        isTracking = true
    }

    /**
     * Request 1111 returns a chosen template under "key_update_template". After 100 ms the
     * template text is placed in the box with isEgnore set, so checkAutoFillDefaultTemplate leaves
     * it alone. The edit flag is then cleared again in case filling the box raised it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1111) {
            setIsOnTextChange(false)
            val extras = data?.extras
            currentTemplate = extras?.get("key_update_template") as Template?
            Handler().postDelayed({
                isEgnore = true
                chatView?.upDateEtChat(currentTemplate?.tempContent)
                setIsOnTextChange(false)
            }, 100)
        }
    }

    /**
     * Runs only when auto-fill is not suppressed and the box is empty. Contacted friends, and
     * users who are not female, get an empty box. Otherwise the saved default template fills the
     * box and becomes the current template. If no default is saved (id and content both empty),
     * the empty text is kept.
     */
    override fun checkAutoFillDefaultTemplate(messageAutoFill: String) {
        if (!isEgnore && messageAutoFill.isEmpty()) {
            if (chatUser.isContacted || !UserPrefs().isFemale) {
                chatView?.upDateEtChat("")
            } else {
                if (ChatMessagePref.get().defaultTemplateSave?.tempId.isNullOrEmpty() &&
                        ChatMessagePref.get().defaultTemplateSave?.tempContent.isNullOrEmpty()) {
                    chatView?.upDateEtChat(messageAutoFill)
                    return
                }

                currentTemplate = ChatMessagePref.get().defaultTemplateSave
                chatView?.upDateEtChat(currentTemplate?.tempContent)
                setIsOnTextChange(false)
            }
        }
    }

    override fun resetCurrentTemplate() {
        currentTemplate = null
    }

    override fun setIsOnTextChange(pIsTextChange: Boolean) {
        isTextChange = pIsTextChange
    }

    override fun setChatService(chatService: ChatService) {
        this.chatService = chatService
    }

    override fun getDuration(item: ChatMessage) {
        // Token and file ID must be non-null. The row is added whether the request fails or
        // succeeds.
        val token = UserPrefs.get().getToken()!!
        val fileMsg = item.fileMessage?.fileId!!
        imageApi.getDurationVideo(GET_DURATION_VIDEO, token, fileMsg, DurationErrorHandler(item, this), DurationResponseHandler(item, this))
    }

    /**
     * Cancels the pending history and profile requests. Then, on the io thread, it deletes the
     * whole local conversation when review mode is on and the pair are not mutual favorites, and
     * runs the two cleanup calls on stored messages. When that work completes the composite
     * disposable is disposed, which also ends any other work still held in it. The view is
     * detached last.
     */
    override fun onDestroyView() {
        api?.cancelRequest(GET_CHAT_HISTORY)
        api?.cancelRequest(GET_BASIC_INFO)

        disposable.add(Completable.fromAction {
            if (ReviewPrefs.get().isAlvevelPassReview() && !isMutualFavorite) {
                val friendId = friend.id
                val ownerId = me.id
                chatDB.deleteConversation(friendId, ownerId)
            }
            chatDB.deleteMessageSuccess()
            chatDB.updateMessageError()
        }.subscribeOn(Schedulers.io())
                .subscribe {
                    disposable.dispose()
                })
        isTracking = false
        chatView = null
    }
}
