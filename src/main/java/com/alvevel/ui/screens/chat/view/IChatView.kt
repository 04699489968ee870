/*
 * Declares every callback the chat screen's presenter can make on its view, typed through IView to
 * IChatPresenter. The calls cover message list changes, upload and download progress, recording,
 * media picking, call status, favorites, point and unlock dialogs, and panel or keyboard state.
 * Most calls identify a message either by its string id or by a ChatMessage object. The presenter
 * only reads state back through the few calls that return a value: getMessageById, forwardGet,
 * isShowingTutorial and isRecording.
 */
package com.alvevel.ui.screens.chat.view

import com.gui.mediapicker.MediaOptions
import com.alvevel.ui.screens.IView
import com.alvevel.ui.screens.chat.models.ChatMessage
import com.alvevel.ui.screens.chat.models.ChatUser
import com.alvevel.ui.screens.chat.presenter.IChatPresenter

import java.util.ArrayList

interface IChatView : IView<IChatPresenter> {

    /**
     * The nullable return means callers must handle an id with no matching message; deleteMessage
     * also accepts null, so its result can be passed straight through.
     */
    fun getMessageById(msgId: String): ChatMessage?
    fun deleteMessage(msg: ChatMessage?)
    fun setBackgroundBottomCall(isCallWaiting: Boolean)
    fun updateProgress(percent: Int, msgId: String)
    fun showToast(displayString: Int)
    fun updateMutualFavorite(isMutualFavorite: Boolean)
    fun setProcessDialog(progress: Int)
    fun showDialogError(code: Int)
    fun updateUI(chatUser: ChatUser)
    fun scrollToBottom()
    /**
     * addMessageError requires a list, while loadDataSuccess also accepts null, so an
     * implementation must handle a null load result.
     */
    fun addMessageError(list: ArrayList<ChatMessage>)
    fun loadDataSuccess(list: ArrayList<ChatMessage>?)
    /**
     * All four media picking and capture calls accept null MediaOptions, so implementations must
     * handle a missing options object.
     */
    fun takePhotoByCamera(options: MediaOptions?)
    fun photoPickerFile(options: MediaOptions?)
    fun videoPickerFile(options: MediaOptions?)
    fun videoPhotoByCamera(options: MediaOptions?)
    fun appendMessage(message: ChatMessage)
    fun showImage(imgId: String)
    fun addDuration(item: ChatMessage)
    fun goToVideoActivity(url: String, path: String, fileId: String)
    fun setTextFirstMessage(age: String, region: String)
    fun hiddenPopupWindow()
    fun executeTemplate()
    fun executePreviousPhoto()
    fun executeVoiceCall()
    fun executeVideoCall()
    fun updateFavorite()
    fun notifyDataSetChanged()
    fun hiddenChatMoreOptions()
    fun removeMsgInAdapter(msg: ChatMessage)
    fun forwardGet(): Boolean
    fun addNewMessage(item: ChatMessage)
    fun updateMessage(message: ChatMessage)
    fun updateMessagePending(msgId: String)
    fun updateReadAll()
    fun clearChatBox()
    fun exitMeWhenBlock()
    fun dismissProgressUpload()
    fun enableUIRecord(enable: Boolean)
    fun isShowingTutorial(): Boolean
    fun showNotEnoughPointFemale(point: Int, chatPoint: Int)
    fun showConfirmAddedFavoriteDialog()
    fun showConfirmRemovedFavoriteDialog()
    fun dismissLoadHistory()
    fun showNotEnoughPointMale()
    fun showNotEnoughPointMaleWebView(price: String, currentPoint: Int, type: Int)
    fun showFirstMessageChat()
    fun hideFirstMessageChat()
    fun onBlockUser()
    fun showVerifyAgePopup()
    fun showUserDeactivedDialog()
    fun showDialogFileNotFound(type: String)
    /**
     * Receives the text to show, the message concerned, its p value and the unlock price in one
     * call.
     */
    fun showDialogRequestUnlock(msg: String, chatMessage: ChatMessage, p: Int,
                                priceUnlock: Int)

    /**
     * Carries the price, the current point balance and a type code.
     */
    fun showDialogNotEnoughPoint(price: Int, currentPoint: Int, type: Int)
    /**
     * Call status is given per user id together with three separate flags, so the view can tell
     * waiting voice and video calls apart.
     */
    fun updateStatusCall(userId: String, isCalling: Boolean, isVoiceCallWaiting: Boolean, isVideoCallWaiting: Boolean)
    fun startRecord(filePath: String)
    fun stopRecord()
    fun stopRecordProcess()
    fun switchToRecord()
    fun updateReadStatus(msgId: String)
    fun updateStatus(msgId: String, status: Int)
    fun updateFilePathAudio(msgIg: String, filePath: String)
    fun isRecording(): Boolean
    fun setProgressIndeterminate(indeterminate: Boolean)
    fun updateStatusSentSuccess(msgId: String, flag: Int)
    fun showConfirmReportedDialog()
    fun dismissProgressDownload()
    fun updateAudioState(chatMessage: ChatMessage)
    fun notifyItemChanged(p: Int)
    fun stopRecordMic()
    fun updateStatusCallWhenFavoriteChange(isFavorite: Boolean)
    fun changeTextMove(enable: Boolean)
    fun hideSoftKeyboard()
    fun blockChat(isMutualFavorite: Boolean)
    fun showDialogOneUserUnFavorite()
    fun showDialogDownloadFailed()
    fun showDialogEmptySDCard()
    fun showProgressDownload()
    /**
     * This overload takes a second id next to the message, unlike the one-argument updateMessage
     * above.
     */
    fun updateMessage(message: ChatMessage, idMessage1: String)
    fun showProgressViewUpload()
    fun showChatMemoLayout(memo: String)

    fun showChatMoreLayout()
    fun hidePanel()
    fun upDateEtChat(tempContent: String?)
    fun removeTypingMessage()
    fun updateMedia(chatMessage: ChatMessage)
}
