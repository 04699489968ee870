/*
 * Defines the actions a buzz item can ask its host to perform: opening profiles, pictures and
 * details, liking, favoriting, reporting, and deleting or replying to comments.
 */
package com.alvevel.ui.screens.oldbuzz

interface OnActionBuzzListener {
    fun showUserInfoAt(userId: String)
    fun reportBuzz()
    fun handleFavorite(userName: String, userId: String)
    fun openLikeAndPostCommentAt(userId: String, buzzId: String, position: Int)
    fun viewDetailPictureAt(position: Int)
    fun viewBuzzDetailAt(buzzId: String)
    fun deleteBuzzAt(buzzId: String)
    fun likeBuzzAt(buzzId: String, likeStatus: Int)
    fun onImageClick(buzzId: String)
    fun deleteComment(buzzId: String, commentId: String)
    fun onReplyComment(commentId: String, buzzId: String)
}
