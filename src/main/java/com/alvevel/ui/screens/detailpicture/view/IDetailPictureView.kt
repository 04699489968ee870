/*
 * Declares what the detail picture screen must show or do when its presenter asks: update the
 * title, the image list and the selected page, show confirm, error and purchase dialogs, and
 * toggle buttons and overlays. It also exposes hasPermissionToSaveImage, which the presenter can
 * query before saving.
 */
package com.alvevel.ui.screens.detailpicture.view

import com.alvevel.ui.models.ProfilePictureData
import com.alvevel.ui.screens.IView
import com.alvevel.ui.screens.backstage.models.Image
import com.alvevel.ui.screens.detailpicture.model.DetailImage
import com.alvevel.ui.screens.detailpicture.presenter.IDetailPicturePresenter

interface IDetailPictureView : IView<IDetailPicturePresenter> {

    fun updateTitle(title: String)

    fun updateImageList(list: ArrayList<DetailImage>)

    fun updateSelectedImage(position: Int)

    fun showExternalStorageNotExistDialog()

    fun hideDataLoading()

    fun showDataLoading()

    fun showUserProfile(userId: String)

    fun showChangeAvatarButton()

    fun showSetAvatarButton()

    fun back(needRefreshData: Boolean)

    fun showMediaPicker()

    fun showSetAvatarConfirmDialog()

    fun showGalleryScreen(data: ProfilePictureData)

    fun showReportDialog()

    fun showBuzzDetailScreen(buzzId: String)

    fun showReportConfirmDialog(which: Int)

    fun showSaveConfirmDialog()

    /**
     * The overloads take point values so the dialog can show them, while the version without
     * arguments shows no amounts.
     */
    fun showSaveConfirmDialog(point: Int)

    fun showSaveConfirmDialogForNoPoint(point: Int)

    fun showNotEnoughPointDialog()

    /**
     * Takes both the price and the point value, unlike the overload without arguments.
     */
    fun showNotEnoughPointDialog(price: Int, point: Int)

    fun openDialogBuyPoint(packagSaveImage: Int)

    fun gotoBuyPoint()

    fun showSaveDoneDialog(message: String)

    fun showLockSave()

    fun showUnlockSave()

    fun showSaveInvalidDialog()

    fun showUnlockDialog(price: Int, image: Image, position: Int)

    /**
     * Takes the same position and DetailImage pair that the pager adapter's updateImage expects.
     */
    fun updateImage(position: Int, detailImage: DetailImage)

    fun showWaitForApprovedDialog()

    fun showLoadImageError(errorCode: Int)

    fun showLikeText(textId: Int)

    fun showCommentButton(count: Int)

    fun hideCommentButton()

    fun showCommentCount(count: String)

    fun hideCommentCount()

    fun showUserAvatar(avatarId: String, gender: Int)

    fun hideUserAvatar()

    /**
     * This is the one query in the interface that returns a value. All other members are commands
     * with no result.
     */
    fun hasPermissionToSaveImage(): Boolean

    fun showDeleteConfirmDialog()

    fun showUploadFailedMessage()

    fun hideLikeButton()

    /**
     * Pairs with showBottomAndTopViewWhenTap, which restores the overlays that this call hides.
     */
    fun hideBottomAndTopViewWhenTap()

    fun showBottomAndTopViewWhenTap()

    fun hideSaveButton()

    fun hideGotoGallery()

    fun showDeleteButton()

    fun showReportButton()

    fun updateUserProfileInteraction(canInteraction: Boolean)
}
