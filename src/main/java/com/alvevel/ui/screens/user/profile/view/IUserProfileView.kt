/*
 * Declares the view side paired with IUserProfilePresenter for the outer profile screen. It takes
 * UserInfoResponse lists for the first load and for loading more, switches pages by index, and
 * drives the quick-chat box, its send button and emoji insertion between start and end.
 */
package com.alvevel.ui.screens.user.profile.view

import android.text.Html
import com.alvevel.ui.screens.IView
import com.alvevel.ui.screens.backstage.models.UserInfoResponse
import com.alvevel.ui.screens.user.profile.presenter.IUserProfilePresenter

interface IUserProfileView : IView<IUserProfilePresenter> {
    fun showQuickChat()
    fun changePage(index: Int)
    fun hideQuickChat()
    fun upDateEtChat(tempContent: String?)
    fun showVerifyAgePopup()
    fun enableClickSendButton()
    fun disableClickSendButton()
    fun enabledSendButton()
    fun disabledSendButton()
    fun loadDataSuccess(list: ArrayList<UserInfoResponse>)
    fun showDialogSendSuccess(userName: String)
    fun loadMore(list: ArrayList<UserInfoResponse>)
    fun showDialogOneUserUnFavorite()
    fun showEmojiTextChanged(start: Int, end: Int, emojiString: String, emojiGetter: Html.ImageGetter)
    fun clearChatBox()
}
