/*
 * Declares what a chat screen presenter bound to IChatView must provide, on top of the generic
 * IPresenter binding. Its methods fall into groups: lifecycle hooks, sending text, stickers,
 * photos and videos, loading history from the server and messages from the local database,
 * recording and playing audio, and unlocking paid media. A family of checkMutualFavoriteTo*
 * methods covers one action each, such as recording, taking or choosing a photo or video, and
 * voice or video calls. Several listeners and receivers come as register and unregister pairs.
 * Android activity-result, permission and touch callbacks are accepted here with their framework
 * arguments.
 */
package com.alvevel.ui.screens.chat.presenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.view.MotionEvent
import android.view.View
import android.widget.PopupWindow

import com.alvevel.services.ChatService
import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.chat.models.ChatMessage
import com.alvevel.ui.screens.chat.models.ChatUser
import com.alvevel.ui.screens.chat.passiveViews.adapter.ChatAdapter
import com.alvevel.ui.screens.chat.view.IChatView

/**
 * Chat presenter functions interface
 */
interface IChatPresenter : IPresenter<IChatView> {

    fun onStart()

    fun onStop()

    fun sendMessage(sender: String, receiver: String, msg: Editable)

    fun sendStickerMessage(stickerContent: String)

    fun sendVideo(senderId: String, receiverId: String, uri: Uri)

    fun getHistory(userId: String, time: String)

    fun sendPhoTo(senderId: String, receiverId: String, uri: Uri)

    /**
     * Paired with unRegisterReceiveChatListener, which undoes this registration.
     */
    fun registerReceiveChatListener()

    fun unRegisterReceiveChatListener()

    fun loadMessageDb(userId: String)

    fun sendBroadcastClearNotiListConversation(userId: String)

    fun requestBasicInfo(userId: String)

    fun onFavorite(userId: String)

    fun onBlock(userId: String)

    fun onReport(userId: String, reportType: Int)

    fun setIsOnTextChange(pIsTextChange: Boolean)

    fun sendTyping(type: String)

    fun initFriendInfo(friend: ChatUser)

    fun saveCurrentChattingID(userId: String)

    fun setChatService(chatService: ChatService)

    fun getNewMessage(userId: String, lastTimeMessage: String)

    fun takePhotoByCamera()

    fun videoPickerFile()

    fun videoPhotoByCamera()

    fun photoPickerFile()

    /**
     * Each isPermission* check reads the grant state through the given Activity and answers with a
     * Boolean. The answer to a permission request arrives later through
     * onRequestPermissionsResult.
     */
    fun isPermissionGrant(activity: Activity): Boolean

    fun isPermissionCamera(activity: Activity): Boolean

    fun isPermissionRecord(activity: Activity): Boolean


    fun resend(msg: ChatMessage)

    /**
     * Paired with unRegisterRecordListener, as the receive-chat listener is paired with its own
     * unregister call.
     */
    fun registerRecordListener()

    fun unRegisterRecordListener()

    /**
     * These parameters match the constructor of UnlockRequestCallback. That callback treats type 2
     * as an image, 3 as a video and 4 as audio, and uses p as the position handed to playAudio.
     */
    fun requestUnlock(type: Int, chatMessge: ChatMessage, p: Int, unlockPrice: Int)

    fun requestCheckUnlock(type: Int, chatMessge: ChatMessage, p: Int)

    fun onPlayAudio(chatMessage: ChatMessage, p: Int)

    fun deleteFileRecord()

    fun checkMutualFavoriteToRecord(activity: Activity, userId: String)

    fun checkMutualFavoriteToSendMessage(sender: String, receiver: String, msg: Editable)

    fun checkMutualFavoriteToTemplate(userId: String)

    fun checkMutualFavoriteToTakePhoto(activity: Activity, userId: String)

    fun checkMutualFavoriteToChoosePhoto(activity: Activity, userId: String)

    fun checkMutualFavoriteToTakeVideo(activity: Activity, userId: String)

    fun checkMutualFavoriteToVideoCall(userId: String)

    fun checkMutualFavoriteToVoiceCall(userId: String)

    fun checkMutualFavoriteToChooseVideo(activity: Activity, userId: String)

    fun checkMutualFavoriteToShowChatView(userId: String)

    fun checkMutualFavoriteToPreviousPhoto(userId: String)

    fun removeMessageFromDb(msgId: String)

    fun startRecord()

    fun onStopAudio()

    fun getDuration(item: ChatMessage)

    fun checkAutoFillDefaultTemplate(messageAutoFill: String)

    fun setStatusBottomCall(voiceCallWaiting: Boolean, videoCallWaiting: Boolean)

    fun clickChatMemo()

    fun clickChatMore(mPopupChatMoreOptions: PopupWindow?)

    /**
     * Standard Activity result triple; data may be null when the finished activity returned no
     * Intent.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    fun registerLocalBroadcast(context: Context?)

    fun onDestroyView()

    /**
     * Standard permission result, where grantResults lines up index by index with permissions.
     */
    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    )

    /**
     * Takes the adapter and the chatted user's id as well as the activity, while
     * unregisterScreenReceiver needs only the activity.
     */
    fun registerScreenReceiver(
        activity: Activity,
        adapter: ChatAdapter,
        userId: String
    )

    fun unregisterScreenReceiver(activity: Activity)

    fun resetCurrentTemplate()

    /**
     * Touch handlers for the press, release and move phases of a gesture; both the view and the
     * MotionEvent may be null.
     */
    fun touchDown(v: View?, event: MotionEvent?)

    fun touchUp(v: View?, event: MotionEvent?)

    fun touchMove(v: View?, event: MotionEvent?)

    fun playVideo(chatMessage: ChatMessage)

    fun updateMedia(newChatMessage: ChatMessage?, adapter: ChatAdapter)
}
