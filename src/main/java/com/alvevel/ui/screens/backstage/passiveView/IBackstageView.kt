/*
 * Declares what a backstage image screen must be able to do, with IView typed to
 * IBackstagePresenter so the two sides are bound to each other. It covers the image grid, leaving
 * the screen, opening a picture in detail, upload progress and result dialogs, error and
 * point-purchase dialogs, and the price, description and unlock texts. These differ depending on
 * whether the backstage belongs to the current user.
 */
package com.alvevel.ui.screens.backstage.passiveView

import com.alvevel.ui.screens.IView
import com.alvevel.ui.screens.backstage.models.Image
import com.alvevel.ui.screens.backstage.presenter.IBackstagePresenter

interface IBackstageView : IView<IBackstagePresenter> {

    fun initBackstageImages(imgs: List<String>, isMyBackstage: Boolean)

    fun backToPreviousFragment(needRefreshData: Boolean)

    fun gotoDetailPicture(position: Int, images: ArrayList<Image>, userId: String)

    fun updateMoreImages()

    fun updateBackstageStatus(isMyBackstage: Boolean)

    fun showUploadingDialog()

    fun hideUploadingDialog()

    fun showDialogUploadImageDone()

    fun showDialogUploadImageFail()

    fun showErrorDialog(code: Int)

    fun finishPullToRefresh()

    fun hidePriceDescription()

    fun showPriceDescription(backstagetime: Int?)

    fun showDescriptionMyBackstage()

    fun hideDescriptionMyBackstage()

    fun showDescriptionBackstage(backstageUserName: String)

    fun showPriceDescriptionMyBackstage(price: Int)

    /**
     * Takes a token and an image id, the same two values the adapters build an ImageRequest from
     * when they load pictures.
     */
    fun showBackgroundAvatar(token: String, imgId: String)

    fun hideUnlock()

    fun showDialogBuyPoint()

    fun showNotEnoughPointDialog()

    fun showUnlock(backstagePrice: Int?)

}
