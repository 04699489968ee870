/*
 * Declares what a buzz detail screen exposes to its presenter, which is bound through
 * IView<IBuzzDetailPresenter>. The presenter uses it to fill the title, image, username, caption
 * and like and comment counts, and to add or remove comments and sub-comments by id. It also
 * toggles the comment box, soft keyboard and caption blocking, and opens dialogs or other screens.
 * No state is held here: the presenter decides the order of calls, and the implementing view only
 * renders what it is told.
 */
package com.alvevel.ui.screens.buzzdetail.view

import com.alvevel.ui.screens.IView
import com.alvevel.ui.screens.backstage.models.Image
import com.alvevel.ui.screens.buzz.model.BuzzListCommentItem
import com.alvevel.ui.screens.buzz.model.SubComment
import com.alvevel.ui.screens.buzzdetail.presenter.IBuzzDetailPresenter

interface IBuzzDetailView : IView<IBuzzDetailPresenter> {
    fun updateTitle(buzzTime: String)

    fun updateBuzzImage(imgUrl: String, gender: Int)

    fun updateBuzzContent(caption: String)

    /**
     * Each confirm-delete method receives every id that names its target: the buzz alone, the buzz
     * and a comment, or the buzz, a comment and a sub-comment.
     */
    fun showDialogConfirmDeleteBuzz(buzzId: String)

    /**
     * Carries the like state as an Int, while updateStatistic takes it as a Boolean.
     */
    fun notifyGalleryStatisticChanged(buzzId: String, commentNumber: Int, likeNumber: Int, likeState: Int)

    fun notifyGalleryBuzzDeleted(buzzId: String)

    fun updateStatistic(commentNumber: Int, likeNumber: Int, isLiked: Boolean)

    fun updateComments(comments: List<BuzzListCommentItem>)

    fun addComments(comments: List<BuzzListCommentItem>)

    fun showRefreshing(isRefreshing: Boolean)

    fun showDialogConfirmDeleteComment(buzzId: String, commentId: String)

    fun removeComment(commentId: String)

    fun addOlderSubComments(commentId: String, subComments: List<SubComment>)

    fun showDialogConfirmDeleteSubComment(buzzId: String, commentId: String, subCommentId: String)

    fun removeSubComment(commentId: String, subCommentId: String)

    fun addNewComment(newComment: BuzzListCommentItem)

    fun hideBuzzContent()

    fun showBuzzContent()

    fun enableCommentBox()

    fun disableCommentBox()

    fun hideCaptionBlocking()

    fun goBack()

    /**
     * There are two overloads: this one opens a list of images at a given position, and the next
     * opens a single image.
     */
    fun goToDetailPictureScreen(userId: String, imgPosition: Int, listImage: List<Image>, canInteractive: Boolean)

    fun goToDetailPictureScreen(userId: String, image: Image, canInteractive: Boolean)

    fun goToUserProfile(userId: String)

    fun showDialogConnectError()

    fun showDialogNotEnoughPoint(packagePoint: Int)

    fun showDialogBuyPoint(packagePoint: Int)

    fun showDialogBuzzDeleted()

    fun updateCommentFreeHint()

    fun updateCommentCostHint(point: Int)

    fun updateBuzzUsername(userName: String)

    fun updateSubCommentHint()

    fun showCaptionBlocking()

    fun addNewSubComment(commentId: String, subComment: SubComment)

    fun clearCommentBox()

    fun showSoftKeyboard()

    fun hideSoftKeyboard()

    fun showDeleteButton(isShown: Boolean)

    fun showErrorDialog(code: Int)
}
