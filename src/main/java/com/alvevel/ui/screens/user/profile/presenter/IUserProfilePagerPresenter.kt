/*
 * Declares what a presenter bound to IUserProfilePagerView must offer: loading and filling profile
 * data, reacting to taps such as favorite, avatar like and gift, checks run on a
 * UserProfileInformation before voice call, video call or chat, and blocking or reporting users.
 * Several methods carry the names and parameters of Android Fragment callbacks, so a host can pass
 * its lifecycle events through.
 */
package com.alvevel.ui.screens.user.profile.presenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.user.profile.model.UserProfileInformation
import com.alvevel.ui.screens.user.profile.view.IUserProfilePagerView

/**
 * Extending IPresenter with this view type ties every implementation to IUserProfilePagerView.
 */
interface IUserProfilePagerPresenter : IPresenter<IUserProfilePagerView> {

    fun isShowActionBar(): Boolean

    fun fillData()

    fun loadData()

    fun resetFieldFullData()

    fun showBasicInfo()

    fun onClickFavorite()

    fun onClickLikeAvatar()

    fun onClickGift()

    fun checkIsMyProfile(): Boolean

    fun getGender(): Int

    fun updateFavorite()

    fun isEnableView(): Boolean

    /**
     * Sets the flag that isEnableView reads back.
     */
    fun setEnableView(enable: Boolean)

    fun updateMemo()

    fun updateUserName()

    fun showInterActive(isExpanded: Boolean)

    fun updateAccessPages()

    fun reportUser(idUser: String, reportType: Int)

    fun imgSize(mActivity: Activity): Int

    /**
     * data may be null, for example when the result is cancelled.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, context: Context)

    fun setInfoComment(buzzId: String, userId: String)

    fun setUserVisibleHint(isVisibleToUser: Boolean)

    /**
     * savedInstanceState is nullable because Android passes null when there is no saved state to
     * restore.
     */
    fun onActivityCreated(savedInstanceState: Bundle?)

    fun onPrivateImageClick(userInfo: UserProfileInformation)

    fun checkMutualFavoriteToVoiceCall(userInfo: UserProfileInformation)

    fun checkMutualFavoriteToVideoCall(userInfo: UserProfileInformation)

    fun checkMutualFavoriteToOpenChat(userInfo: UserProfileInformation)

    fun checkMyProfile(userID: String)

    fun gotoOnlineAlert(userID: String, userName: String)

    fun onDestroyView()

    fun requestAddBlockUser(idUserBlock: String)

    fun handleBlockUserProfile(userIdBlock: String)

    fun handleFavorite(userName: String, userID: String)

    fun getArg(any: Any, key: String)

}
