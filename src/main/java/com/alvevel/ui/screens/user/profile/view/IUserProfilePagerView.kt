/*
 * Declares the view side of one pager page of a user profile, paired with an
 * IUserProfilePagerPresenter through IView. Most members are commands: fill or refresh profile
 * data, show favorite, like, block and online-alert states, start a chat or a call, and open
 * dialogs or other screens. A few are queries the implementer answers, such as whether the page is
 * the user's own profile, whether the app bar is expanding, or whether a tutorial is showing.
 */
package com.alvevel.ui.screens.user.profile.view

import android.content.DialogInterface
import com.alvevel.ui.screens.IView
import com.alvevel.ui.screens.backstage.models.Image
import com.alvevel.ui.screens.backstage.models.UserInfoResponse
import com.alvevel.ui.screens.detailpicture.presenter.DetailPicturePresenter
import com.alvevel.ui.screens.user.profile.model.UserProfileInformation
import com.alvevel.ui.screens.user.profile.presenter.IUserProfilePagerPresenter

interface IUserProfilePagerView : IView<IUserProfilePagerPresenter> {
    fun onFavorite()
    fun sendBlockUserMesssage(userId: String)
    fun setAddBlockUserStatus()
    fun fillData(userInfoResponse: UserInfoResponse)
    fun showInteractive(
        isVoiceCallWaiting: Boolean,
        isVideoCallWaiting: Boolean,
        canInteractive: Boolean,
        isExpanded: Boolean
    )

    /**
     * Callers that pass no argument get false.
     */
    fun setStateSwipeLayout(isSwipe: Boolean = false)
    fun getVisibleHintFragment(): Boolean
    fun navigateBack()
    fun gotoOnlineAlertFromPager(userId: String, userName: String)
    fun gotoBackStageWithParentTarget(userInfo: UserProfileInformation)
    fun updateStateAvatar(isLike: Int)
    /**
     * isUserProfile and isAppBarExpanding are read-only properties, so an implementer may compute
     * them from current view state on each read.
     */
    val isUserProfile: Boolean
    fun updateUserInfo(userInfoResponse: UserInfoResponse)
    val isAppBarExpanding: Boolean
    fun updateUserName(userName: String)
    fun setIsMyProfile(isMyProfile: Boolean)
    fun setTextOnlineAlert()
    fun setTextOnlineAlerted()
    fun executeOpenChat(userInfo: UserProfileInformation)
    fun executeVoiceCall(userInfo: UserProfileInformation)
    fun executeVideoCall(userInfo: UserProfileInformation)
    fun hideProfilePage()
    fun showDialogOneUserUnFavorite()
    fun showReportSuccessfulDialog()
    fun hasActionbar(): Boolean
    fun isShowingTutorial(): Boolean
    fun setUnFavorite(userId: String)
    fun setFavored(userId: String)
    /**
     * positiveAction defaults to null, so callers may show the error dialog without passing a
     * click handler.
     */
    fun showErrorDialog(code: Int, positiveAction: DialogInterface.OnClickListener? = null)
    fun onAddFavoriteSuccess(userName: String, favoriteStatus: Int, userId: String)
    fun onRemoveFavoriteSuccess(userName: String, favoriteStatus: Int, userId: String)
    fun setTextChatBox(s: String)
    fun goToDetailPictureScreen(
        imageType: DetailPicturePresenter.Companion.PICTURE_TYPE,
        position: Int = 0,
        list: ArrayList<Image>,
        userId: String
    )

    /**
     * Unlike the overload above, this one takes no PICTURE_TYPE; both default position to 0, the
     * first image in list.
     */
    fun goToDetailPictureScreen(position: Int = 0, list: ArrayList<Image>, userId: String)
    fun setLikeAvatar(buzzId: String)
    fun setUnLikeAvatar(buzzId: String)
    fun showPreviewAvatarDialog()
    fun showMemo(memo: String, userId: String)
    fun gotoUserProfilePage(userId: String)
    fun showNotEnoughPointDialog( currentTypeAction:Int)
    fun gotoHomeScreen()
    fun showConfirmAddedFavoriteDialog(userName: String)
    fun showConfirmRemovedFavoriteDialog(userName: String)
    fun gotoGiftFragment(userId: String, userName: String)
}
