/*
 * Declares what the buzz list presenter can tell its view: hand over list data, and show or hide
 * the empty view, the refreshing icon and error dialogs. It also reflects likes, deletions,
 * favorites and comments, each keyed by buzz id or user id.
 */
package com.alvevel.ui.screens.oldbuzz.view

import com.alvevel.ui.screens.IView
import com.alvevel.ui.screens.backstage.models.Image
import com.alvevel.ui.screens.buzz.model.BuzzListCommentItem
import com.alvevel.ui.screens.buzz.model.BuzzListItem
import com.alvevel.ui.screens.oldbuzz.presenter.IOldBuzzContentPresenter

import java.util.ArrayList

interface IOldBuzzContentView : IView<IOldBuzzContentPresenter> {

    fun updateData(list: ArrayList<BuzzListItem>)
    fun submitData(list: ArrayList<BuzzListItem>)

    fun getListCount(): Int
    fun setEmptyView()
    fun hideEmptyView()
    fun showErrorDialog(code: Int)
    fun showDialogErrorConnect()
    fun updateNumberFootPrint(number: Int)
    /**
     * position defaults to 0 when a caller omits it.
     */
    fun goToDetailPictureScreen(position: Int = 0, list: ArrayList<Image>, userId: String)
    fun onLikeSuccess(likeStatus: Int, buzzId: String)
    fun onDeleteBuzz(buzzId: String)
    fun onAddFavoriteSuccess(userName: String, favoriteStatus: Int, userId: String)
    fun onRemoveFavoriteSuccess(userName: String, favoriteStatus: Int, userId: String)
    fun showRefreshingIcon()
    fun hiddenRefreshingIcon()
    fun setHintInputComment(hintComment: String)
    /**
     * buzzIdToComment names the buzz that was commented on.
     */
    fun updateComment(newComment: BuzzListCommentItem, buzzIdToComment: String)
    /**
     * Comment deletion is reported with both the buzz id and the comment id.
     */
    fun onDeleteComment(buzzId: String, commentId: String)
    fun showNotEnoughPointDialog()
}
