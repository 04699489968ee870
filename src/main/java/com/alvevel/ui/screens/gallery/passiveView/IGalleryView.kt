/*
 * Declares the gallery screen as a passive view that its presenter drives. It shows and hides
 * loading, fills the photo grid, appends further pages, opens the picture detail screens, and
 * shows the unlock, error and not-enough-points dialogs.
 */
package com.alvevel.ui.screens.gallery.passiveView

import com.alvevel.ui.screens.IView
import com.alvevel.ui.screens.backstage.models.Image
import com.alvevel.ui.screens.detailpicture.presenter.DetailPicturePresenter
import com.alvevel.ui.screens.gallery.presenter.IGalleryPresenter

import java.util.ArrayList

interface IGalleryView : IView<IGalleryPresenter> {
    fun showLoadingDialog()
    fun hideLoadingDialog()
    fun initPhotosView(images: ArrayList<Image>, isPublicImage: Boolean, gender: Int)
    fun updateMoreImages()
    fun goToDetailPicturePreviousScreen(
            pictureType: DetailPicturePresenter.Companion.PICTURE_TYPE,
            position: Int, list: ArrayList<Image>, userId: String
    )

    fun goToDetailPictureProfileScreen(position: Int, list: ArrayList<Image>, userId: String)
    /**
     * Takes the same image, position and price triple that IGalleryPresenter.unlock accepts.
     */
    fun showUnlockDialog(price: Int, image: Image, position: Int)
    fun showErrorDialog(code: Int)
    fun showNotEnoughPointDialog(price: Int, point: Int)

    fun refreshCompletion()
}
