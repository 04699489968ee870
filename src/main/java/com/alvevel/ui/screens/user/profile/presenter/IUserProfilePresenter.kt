/*
 * Declares what a presenter bound to IUserProfileView must offer: holding a list of
 * UserInfoResponse entries, paging through it and loading more by skip and take, and a quick chat
 * box whose text changes, sending and chat broadcasts it handles. The chat service is passed in
 * and may be null.
 */
package com.alvevel.ui.screens.user.profile.presenter

import android.content.Context
import android.text.Editable

import com.alvevel.services.ChatService
import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.backstage.models.UserInfoResponse
import com.alvevel.ui.screens.user.profile.view.IUserProfileView

import java.util.ArrayList

interface IUserProfilePresenter : IPresenter<IUserProfileView> {

    fun checkEnableView(userInfo: UserInfoResponse)

    fun setData(listUserInfo: ArrayList<UserInfoResponse>, content: String)

    fun setReceiverId(userId: String)

    fun changePage(currentPage: Int, total: Int, isIncrease: Boolean)

    fun updateData(info: UserInfoResponse, indexRefresh: Int)

    fun trackingViewContent(indexUserInfo: Int)

    fun resetCurrentTemplate()

    /**
     * skip and take give an offset and a count for the next batch.
     */
    fun loadMore(skip: Int, take: Int)

    fun sendMessageBlockUser(idUserBlock: String)

    fun onDestroyView()

    fun setIsOnTextChange(pIsTextChange: Boolean)

    fun updateLengthTextChange(pLengthTextChange: Int)

    fun isEnableView(): Boolean

    fun setEnableView(enable: Boolean)

    fun handleDisplayQuickChat()

    fun checkMutualFavoriteToSendQuickMessage(editable: Editable, context: Context)

    fun sendMessage(msg: Editable, context: Context)

    fun handleChatTextChanged(s: String, start: Int, count: Int)

    /**
     * The parameter is nullable, so implementations must accept null.
     */
    fun updateChatService(chatService: ChatService?)

    fun registerBroadcastChat(context: Context)

    fun unRegisterBroadcastChat(context: Context)
}
