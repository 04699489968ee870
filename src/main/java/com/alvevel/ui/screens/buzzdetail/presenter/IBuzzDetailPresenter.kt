/*
 * Declares what the buzz-detail screen forwards to its presenter, which is bound to an
 * IBuzzDetailView through IPresenter. It covers loading a buzz, opening user profiles, writing
 * comments and replies, likes and images, buying points, deleting comments, replies or the whole
 * buzz, and paging replies and comments as the list scrolls.
 */
package com.alvevel.ui.screens.buzzdetail.presenter

import android.content.Context
import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.backstage.models.Image
import com.alvevel.ui.screens.buzzdetail.view.IBuzzDetailView

interface IBuzzDetailPresenter : IPresenter<IBuzzDetailView> {
    fun loadBuzzDetail(buzzId: String)
    fun onUsernameClicked()
    fun onCommentUsernameClicked(userId: String, gender: Int)

    fun onCommentClicked()
    fun onReplyCommentClicked(commentId: String)
    fun onSendComment(comment: String, context: Context)
    fun onLikeClicked()
    fun onBuzzImageClicked(listImage: List<Image>)
    fun onShowDialogBuyPointConfirmed(packagePoint: Int)
    fun onBackToGallery()
    fun onDestroyView()
    /**
     * Takes the same three values that a MoreSubComment row holds: the buzz id, the parent comment
     * id and the timeStamp.
     */
    fun loadMoreSubComment(buzzId: String, commentId: String, timeStamp: String)
    fun onDeleteCommentClick(buzzId: String, commentId: String)
    /**
     * Takes the same ids as onDeleteCommentClick, so a view can pass them straight from the click
     * to the confirmed call.
     */
    fun onDeleteCommentConfirmed(buzzId: String, commentId: String)
    fun onDeleteSubCommentClick(buzzId: String, commentId: String, subCommentId: String)
    fun onDeleteSubCommentConfirmed(buzzId: String, commentId: String, subCommentId: String)
    fun onDeleteBuzzClicked()
    fun onDeleteBuzzConfirmed(buzzId: String)
    fun onBuzzImageDoubleTap()

    /**
     * Receives the buzz id and comment count together with the comment list's visible range and
     * item total.
     */
    fun onCommentScroll(buzzId: String, commentCount: Int, firstVisibleItemPosition: Int,
            lastVisibleItemPosition: Int, totalItemCount: Int)
}
