/*
 * Declares the buzz detail presenter: it reads its input from a Bundle, loads the buzz, and pages
 * comments and sub-comments. It also posts, deletes, likes, favorites and reports, and tracks
 * whether the view is enabled. Unlike the list presenter, most calls carry no Api or buzz id.
 */
package com.alvevel.ui.screens.oldbuzz.presenter

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import com.base.api.Api
import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.oldbuzz.model.objectholder.OldBuzzContentImage
import com.alvevel.ui.screens.oldbuzz.view.IOldBuzzDetailView

interface IOldBuzzDetailPresenter : IPresenter<IOldBuzzDetailView> {
    fun setCommentId(commentId: String)
    fun getDataFromBundle(bundle: Bundle)
    fun removeFavorite()
    fun onLoadBuzzDetail()
    /**
     * Sub-comment paging takes skip as a String, not an Int.
     */
    fun loadMoreSubComment(api: Api?, commentId: String, skip: String)
    fun loadMore(
        api: Api?,
        lastVisibleItemPosition: Int,
        totalItemCount: Int,
        itemCount: Int
    )

    fun onEditorAction(value: String, actionId: Int, event: KeyEvent?, context: Context)

    fun onViewCreated(view: View, savedInstanceState: Bundle?)
    fun onImageClick(item: OldBuzzContentImage)
    fun onDeleteComment(commentId: String)
    fun onDeleteSubComment(commentId: String, subCommentId: String, position: Int)
    fun onLikeBuzz()
    fun refreshList()
    fun addFavorite()
    fun sendReportRequest(index: Int)
    fun onDeleteBuzz()
    fun isEnableView(): Boolean
    fun setEnableView(status: Boolean)
    fun onReport()

}
