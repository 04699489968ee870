/*
 * Declares what the buzz list view asks of its presenter: loading, paging, refreshing and
 * cancelling the list for a buzz type. It also covers acting on a buzz by liking, deleting,
 * favoriting, commenting, deleting a comment or opening an image. Most calls receive the Api to
 * use, and list calls page by skip and take.
 */
package com.alvevel.ui.screens.oldbuzz.presenter

import android.content.Context
import android.view.KeyEvent

import com.base.api.Api
import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.oldbuzz.model.objectholder.OldBuzzContentImage
import com.alvevel.ui.screens.oldbuzz.view.IOldBuzzContentView

interface IOldBuzzContentPresenter : IPresenter<IOldBuzzContentView> {
    fun setUserVisibleHint(
        visibleToUser: Boolean,
        buzzType: Int,
        api: Api?,
        skip: Int,
        take: Int
    )

    fun onDestroyView()
    fun loadBuzzType(visibleToUser: Boolean, buzzType: Int, api: Api?, skip: Int, take: Int)
    fun cancelRequest(api: Api?)
    /**
     * isLoadMore defaults to false, so a call that omits it is not marked as a load-more.
     */
    fun loadListBuzz(buzzType: Int, api: Api?, skip: Int, take: Int, isLoadMore: Boolean = false)
    fun onLikeBuzz(api: Api?, likeStatus: Int, buzzId: String)
    fun onDeleteBuzz(buzzId: String, api: Api?)
    fun onFavorite(userName: String, userId: String, api: Api?)
    fun setEmptyView(buzzType: Int)
    fun loadMore(
        api: Api?,
        lastVisibleItemPosition: Int,
        totalItemCount: Int,
        skip: Int,
        take: Int,
        buzzType: Int
    )
    fun onImageClick(item: OldBuzzContentImage)

    fun onComment(comment: String, actionId: Int, event: KeyEvent?, api: Api?, context: Context)
    fun refreshList(api: Api?, take: Int, buzzType: Int)

    /**
     * onComment carries no buzz or user id, while setInfoComment is the only method here that
     * takes both.
     */
    fun setInfoComment(buzzId: String, userId: String)
    fun onDeleteComment(buzzId: String, commentId: String, api: Api?)

}
