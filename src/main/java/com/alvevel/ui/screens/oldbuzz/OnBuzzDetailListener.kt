/*
 * Defines the callbacks a buzz detail screen raises to its host for deleting, liking, favoriting,
 * reporting, replying, opening images and profiles, and loading or deleting comments and
 * sub-comments.
 */
package com.alvevel.ui.screens.oldbuzz

import com.alvevel.ui.screens.buzz.model.SubComment
import com.alvevel.ui.screens.oldbuzz.model.objectholder.OldBuzzContentImage

interface OnBuzzDetailListener {
    fun onDeleteBuzz()
    fun onFavorite(isFavorite: Boolean)
    fun onLike(buzzId: String, isLike: Int)
    fun onReply(commentId: String)
    fun onLoadMoreSubComment(commentId: String, numberSubComment: String, list: ArrayList<SubComment>)
    fun onDeleteComment(commentId: String, position: Int)
    fun onDeleteSubComment(commentId: String, subCommentId: String, position: Int)
    fun onReport()
    fun onImageClick(item: OldBuzzContentImage)
    fun goToDetailProfile(userId: String)
}
