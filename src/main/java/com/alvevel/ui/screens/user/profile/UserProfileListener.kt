/*
 * Declares the callbacks a user profile screen raises toward its host: avatar actions, calls,
 * chat, picture and buzz viewing, reporting and online alerts. Implementers get plain ids, genders
 * and image lists, so callers pass everything the next screen needs.
 */
package com.alvevel.ui.screens.user.profile

import com.alvevel.ui.screens.backstage.models.Image
import com.alvevel.ui.screens.detailpicture.presenter.DetailPicturePresenter
import com.alvevel.ui.screens.user.profile.model.UserProfileInformation

interface UserProfileListener {
    fun onChooseAvatar()
    fun onLikeAvatar()
    fun onCall(callType: Int, idUser: String)
    /**
     * position defaults to 0, but because later parameters have no defaults, callers can leave it
     * out only by naming those later arguments.
     */
    fun goToDetailPicture(imageType: DetailPicturePresenter.Companion.PICTURE_TYPE, position: Int = 0, list: ArrayList<Image>, gender : Int, userId : String)
    fun gotoChat(
        userId: String,
        avatarId: String,
        userName: String,
        gender: Int,
        isVoiceCallWaiting: Boolean,
        isVideoCallWaiting: Boolean,
        isCalling: Boolean,
        isNavigationBack: Boolean
    )

    fun onPublicImageClick(index: Int, list : ArrayList<Image>, gender: Int, userId : String)
    fun onPrivateImageClick(userInfo: UserProfileInformation)
    fun showBuzzDetail(buzzId : String?, images : List<Image>, imageType: DetailPicturePresenter.Companion.PICTURE_TYPE)
    fun onReportUser(idUser: String)
    fun onOnlineAlertClick()
}
