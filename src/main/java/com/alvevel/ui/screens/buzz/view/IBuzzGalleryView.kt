/*
 * Commands a gallery presenter gives its view: showing the refresh spinner and empty message,
 * replacing or appending items, updating like state, removing an item, and opening a detail page
 * or a delete confirmation.
 */
package com.alvevel.ui.screens.buzz.view

import com.alvevel.ui.screens.IView
import com.alvevel.ui.screens.buzz.model.BuzzItem
import com.alvevel.ui.screens.buzz.presenter.IBuzzGalleryPresenter

interface IBuzzGalleryView: IView<IBuzzGalleryPresenter> {

    fun showRefreshing(isRefreshing: Boolean)

    fun updateBuzzList(items: List<BuzzItem>)

    fun addBuzzList(buzzList: List<BuzzItem>)

    fun showNoData(isShown: Boolean)

    fun showBuzzDetail(buzzId: String)

    fun updateLikeStatus(buzzId: String, likeNumber: Int, likeType: Int, isShowLikeAnimation: Boolean)

    fun deleteBuzz(buzzId: String)

    fun showDialogConfirmDeleteBuzz(buzzId: String)
}
