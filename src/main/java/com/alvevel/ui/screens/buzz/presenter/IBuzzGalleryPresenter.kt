/*
 * Declares what a buzz gallery presenter bound to an IBuzzGalleryView must provide: loading and
 * scroll-driven paging of a gallery for a year, month and filter type, plus open, like, double-tap
 * and two-step delete actions on a buzz identified by a string id.
 */
package com.alvevel.ui.screens.buzz.presenter

import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.buzz.view.IBuzzGalleryView

interface IBuzzGalleryPresenter : IPresenter<IBuzzGalleryView> {
    fun reloadBuzzGallery(year: Int, month: Int, filterType: Int)
    fun onGalleryScroll(
        year: Int,
        month: Int,
        filterType: Int,
        firstVisibleItemPosition: Int,
        lastVisibleItemPosition: Int,
        totalItemCount: Int
    )

    fun onBuzzClick(buzzId: String)
    fun onLikeBuzzClicked(buzzId: String, likeNumber: Int, likeType: Int)
    fun onBuzzDoubleTap(buzzId: String, likeNumber: Int, likeType: Int)
    fun onDeleteBuzzClicked(buzzId: String)
    fun onDeleteBuzzConfirmed(buzzId: String)
    fun onDestroyView()
}
