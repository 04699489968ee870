/*
 * Opens a detail screen when a public profile image is tapped. The picture type is MY_OWN when
 * UserPrefs reports the profile's userId as the current user, otherwise USER. A ReviewPrefs flag
 * then picks a single-picture view or a buzz detail over the whole list.
 */
package com.alvevel.ui.screens.user.profile.view

import com.alvevel.prefers.ReviewPrefs
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.backstage.models.Image
import com.alvevel.ui.screens.detailpicture.presenter.DetailPicturePresenter
import com.alvevel.ui.screens.user.profile.model.UserProfileInformation
import kotlin.jvm.internal.Lambda

@Suppress("ClassName")
internal final class PublicPictureClickHandler(
    private val userInfo: UserProfileInformation,
    private val listPublicImage: ArrayList<Image>,
    private val fragment: UserProfilePagerAlvevelFragment
) : Lambda<Unit>(2), Function2<Int, Image?, Unit> {
    override fun invoke(position: Int, image: Image?) {
        val pictureType = if (UserPrefs.get().isMe(userInfo.userId)) {
            DetailPicturePresenter.Companion.PICTURE_TYPE.MY_OWN
        } else {
            DetailPicturePresenter.Companion.PICTURE_TYPE.USER
        }
        if (ReviewPrefs.get().isAlvevelPassReview) {
            // Matches by buzzId; if no entry in listPublicImage matches, nothing opens.
            listPublicImage.firstOrNull { it.buzzId == image?.buzzId }?.let { item ->
                fragment.showDetailPicture(userInfo.userId, item, pictureType)
            }
        } else {
            // A null image passes a null buzzId here.
            fragment.showBuzzDetail(image?.buzzId, listPublicImage, pictureType)
        }
    }
}
