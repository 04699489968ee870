/*
 * Drives a paged profile viewer that has a quick-chat box. The view is attached with
 * initPassiveView; setData stores the list and pushes it to the view, loadMore fetches further
 * pages, and updateData patches entries in place. sendMessage checks and converts the typed text,
 * hands a generic message to chatService and keeps its id in currentMessageId. The receiver from
 * registerBroadcastChat watches message updates and shows a success dialog when that id reports
 * status 3. registerBroadcastChat must run before unRegisterBroadcastChat, and onDestroyView
 * detaches the view so later callbacks reach nothing.
 */
package com.alvevel.ui.screens.user.profile.presenter

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Editable
import android.text.Html

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.base.api.Api
import com.base.api.ApiResponse
import com.base.utils.AppLog
import com.base.utils.DateUtil
import com.base.utils.DirtyWords
import com.base.utils.TextUtil
import com.base.utils.Utilities
import com.alvevel.chat.message.Message
import com.alvevel.prefers.AppPrefs
import com.alvevel.prefers.FavoritePrefs
import com.alvevel.prefers.LocationPrefs
import com.alvevel.prefers.ReviewPrefs
import com.alvevel.prefers.UserPrefs
import com.alvevel.services.ChatService
import com.alvevel.ui.emoticon.util.EmoticonUtils
import com.alvevel.ui.screens.backstage.models.UserInfoResponse
import com.alvevel.ui.screens.chat.models.ChatMessage
import com.alvevel.ui.screens.recorder.model.request.CheckMutualFavoriteRequest
import com.alvevel.ui.screens.recorder.model.response.FavoriteResponse
import com.alvevel.ui.screens.user.profile.model.ListUserRequest
import com.alvevel.ui.screens.user.profile.view.IUserProfileView

import java.util.ArrayList

/**
 * api and chatService are nullable, and every call through them uses a safe call, so a null value
 * silently skips the request or send.
 */
class UserProfilePresenter(var api: Api?,
                           var chatService: ChatService?,
                           var senderId: String? = "") : IUserProfilePresenter {

    /**
     * Passed as the first argument of every getListUser call made here.
     */
    private val LOADER_LIST_USER_PROFILE = "loader_id_user_profile"

    /**
     * Set to false once a page comes back shorter than requested, which stops all later loadMore
     * calls.
     */
    private var isMoreAvailable = true
    /**
     * Blocks a second request while one is in flight; both api callbacks clear it.
     */
    private var isLoading = false
    /**
     * Null until setData; updateData replaces entries of this same list in place.
     */
    private var listData: ArrayList<UserInfoResponse>? = null
    private var userProfileView: IUserProfileView? = null
    private var receiverId = ""
    /**
     * Id of the last message sent from here; the broadcast receiver compares incoming updates
     * against it and clears it after status 3.
     */
    var currentMessageId = ""
    var currentUserInfo: UserInfoResponse? = null

    /**
     * unRegisterBroadcastChat before registerBroadcastChat throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var receiver: BroadcastReceiver

    /**
     * Defaults to true; checkEnableView overwrites it.
     */
    private var isEnableFromRanking = true

    override fun isEnableView(): Boolean {
        return isEnableFromRanking
    }

    override fun setEnableView(value: Boolean) {
        isEnableFromRanking = value
    }

    override fun initPassiveView(view: IUserProfileView) {
        this.userProfileView = view
    }

    override fun resetCurrentTemplate() {}

    override fun setData(list: ArrayList<UserInfoResponse>, content: String) {
        this.listData = list
        userProfileView?.loadDataSuccess(list)
        checkStateSendButton(content)
    }

    private fun checkStateSendButton(content: String) {
        // ideographic spaces count as blank
        if (content.replace("\u3000", " ").trim { it <= ' ' }.isNotEmpty()) {
            userProfileView?.enabledSendButton()
            userProfileView?.enableClickSendButton()
        } else {
            userProfileView?.disabledSendButton()
        }
    }

    override fun handleChatTextChanged(content: String, start: Int, count: Int) {
        checkStateSendButton(content)
    }

    private fun showVerifyAgePopup(): Boolean {
        // Returns true when the popup was shown so sendMessage stops before any other check.
        if (UserPrefs.get().isVerifiedAge == false) {
            userProfileView?.showVerifyAgePopup()
            return true
        }
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
    }

    override fun onDestroy() {
    }

    override fun loadMore(skip: Int, take: Int) {
        // Guards against both exhausted paging and overlapping requests.
        if (!isMoreAvailable || isLoading) {
            return
        }
        isLoading = true

        val setting = AppPrefs.get().getMeetPeopleSetting()

        val token = UserPrefs.get().token
        val latitude = LocationPrefs.get().latitude
        val longitude = LocationPrefs.get().longitude

        if (setting != null) {
            val request = ListUserRequest(
                token,
                setting.sortType,
                setting.filter,
                setting.isNewLogin,
                setting.minAge,
                setting.maxAge,
                longitude,
                latitude,
                setting.distance,
                skip,
                take
            )

            api?.getListUser(LOADER_LIST_USER_PROFILE, request, { _, _ ->
                isLoading = false
            }, { _, response ->
                isLoading = false
                // A non-zero code leaves isMoreAvailable unchanged, so a later loadMore can retry
                // the same skip.
                if (response.code != 0) return@getListUser
                // With take 20, a page of 20 keeps paging on; a page of 13 or null data stops it.
                isMoreAvailable = response.data != null && response.data!!.size == take
                // Each raw item is wrapped in a new UserInfoResponse before it reaches the view.
                userProfileView?.loadMore(ArrayList(response.data.orEmpty().map { UserInfoResponse(it) }))

            })
        }
    }

    private var mLengthTextChange = 0
    private var isTextChange = false

    override fun onSavedInstanceState(outState: Bundle?) {
    }

    override fun updateLengthTextChange(num: Int) {
        this.mLengthTextChange = num
    }

    override fun setReceiverId(userId: String) {
        this.receiverId = userId
    }

    override fun sendMessage(msg: Editable, context: Context) {
        // Order matters: the age popup comes first, then the banned-word check, then the sender
        // id, which must be known.
        if (showVerifyAgePopup()) return
        if (Utilities.isContainDirtyWord(
                DirtyWords.LIST_PROFILE_BANNED,
                msg.toString(),
                context
            )
        ) {
            return
        }

        // This local senderId from UserPrefs shadows the constructor property and is the one put
        // in the message.
        val senderId = UserPrefs.get().userId ?: return

        // Editable to HTML, emoji converted to codes, then back to plain text, with newlines
        // stripped after each conversion.
        var html = Html.toHtml(msg)
        html = html.replace("\n", "")

        html = EmoticonUtils.convertEmojiToCode(html).toString()
        html = Html.fromHtml(html).toString().replace("\n", "")

        AppLog.d("Send message: sender: $senderId + \nreceiver: $receiverId + \n msg: $msg")

        val content = TextUtil.convertSpaceUnicodeToString(html)
        // Returning here sends nothing and leaves the chat box uncleared.
        if (content.isEmpty()) return

        val message = Message.makeGenericMessage(
            DateUtil.getDateTimeInGMT(),
            senderId,
            receiverId,
            content
        )
        // Stored before sending so the broadcast for this message can be matched.
        currentMessageId = message.id
        chatService?.sendMessage(message)
        userProfileView?.clearChatBox()
    }

    override fun setIsOnTextChange(pIsTextChange: Boolean) {
        isTextChange = pIsTextChange
    }

    override fun checkMutualFavoriteToSendQuickMessage(text: Editable, context: Context) {
        checkMutualFavorite(receiverId) { isMutualFavorite ->
            if (isMutualFavorite) {
                sendMessage(text, context)
            } else {
                userProfileView?.showDialogOneUserUnFavorite()
            }
        }
    }

    private fun checkMutualFavorite(receiverid: String, onResult: (Boolean) -> Unit) {
        // When the review flag is off, the user counts as mutual without a network call.
        if (ReviewPrefs.get().isAlvevelPassReview) {
            val request = CheckMutualFavoriteRequest(receiverid)
            api?.checkMutualFavorite("check.favorite", request, { _, e ->
                e.printStackTrace()
            }) { _: String, response: ApiResponse<FavoriteResponse> ->
                if (response.isSuccess) {
                    val isMutualFavorite = response.data?.isMutualFavorite ?: false
                    // A confirmed mutual favorite is cached locally.
                    if (isMutualFavorite) FavoritePrefs.get().saveFavorite(receiverid)
                    onResult.invoke(isMutualFavorite)
                }
            }
        } else {
            onResult.invoke(true)
        }
    }

    override fun handleDisplayQuickChat() {
        userProfileView?.showQuickChat()
    }

    override fun changePage(index: Int, pagerSize: Int, isIncrease: Boolean) {
        // Only the current index is range-checked; the neighbour index is passed to the view as
        // computed.
        if (index < 0 || index >= pagerSize) return
        if (isIncrease) {
            userProfileView?.changePage(index + 1)
        } else {
            userProfileView?.changePage(index - 1)
        }
    }

    override fun updateData(userInfoResponse: UserInfoResponse, currentIndex: Int) {
        userProfileView?.clearChatBox()
        // currentUserInfo changes only when the updated user is the one at currentIndex and is not
        // the signed-in user.
        if (listData?.get(currentIndex)?.userId == userInfoResponse.userId) {
            //set current userinfo unless it is my own profile
            if (userInfoResponse.userId != UserPrefs.get().userId) {
                currentUserInfo = userInfoResponse
            }
        }
        listData?.let { list ->
            for (i in list.indices) {
                // Every entry with a matching userId is replaced, duplicates included.
                if (userInfoResponse.userId == list[i].userId) {
                    list[i] = userInfoResponse
                }
            }
        }
    }

    override fun checkEnableView(userInfoResponse: UserInfoResponse) {
        // Enabled when the genders differ or when it is the user's own profile; another user of
        // the same gender disables it.
        setEnableView(
            UserPrefs.get().gender != userInfoResponse.gender
                    || checkIsMyProfile(userInfoResponse.userId)
        )
    }

    private fun checkIsMyProfile(userId: String?): Boolean {
        // Case-insensitive; two null ids also compare equal.
        return userId.equals(UserPrefs.get().userId, true)
    }

    override fun registerBroadcastChat(context: Context) {
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                intent?.let {
                    when (it.action) {
                        "action.db.update.message" -> {
                            val message = intent.getParcelableExtra<ChatMessage>("extra.message")

                            message?.let { message ->
                                if (message.msgId == currentMessageId) {
                                    // Only status 3 for the tracked id triggers the dialog; other
                                    // statuses keep the id so later updates still match.
                                    if (message.statusMessage == 3) {
                                        currentMessageId = ""
                                        userProfileView?.showDialogSendSuccess(
                                            currentUserInfo?.userName ?: ""
                                        )
                                    }
                                }
                            }
                        }
                        else -> {}
                    }
                }
            }
        }

        val intentFilter = IntentFilter("action.db.update.message")
        // LocalBroadcastManager delivers only broadcasts sent within this app process.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter)
    }

    override fun unRegisterBroadcastChat(context: Context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
    }

    override fun onDestroyView() {
        // After this, every view call is a no-op, including those from api callbacks that arrive
        // late.
        userProfileView = null
    }

    override fun sendMessageBlockUser(idUserBlock: String) {
        chatService?.sendBlockMessage(idUserBlock)
    }

    override fun updateChatService(pChatService: ChatService?) {
        chatService = pChatService
    }

    override fun trackingViewContent(indexUser: Int) {}


}
