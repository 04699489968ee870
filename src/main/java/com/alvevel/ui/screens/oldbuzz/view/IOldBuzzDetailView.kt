/*
 * Declares what the buzz detail presenter can tell its view: fill in the loaded buzz, and add
 * comments, sub-comments and further pages of them. It updates comment and like counts and shows
 * or hides the keyboard, the loading view and the comment input. It also opens dialogs for errors,
 * favorites, reports, a deleted buzz and missing points. Counts such as numberComment and
 * likeNumber arrive as plain numbers.
 */
package com.alvevel.ui.screens.oldbuzz.view

import com.alvevel.ui.screens.IView
import com.alvevel.ui.screens.backstage.models.Image
import com.alvevel.ui.screens.buzz.model.BuzzDetailResponse
import com.alvevel.ui.screens.buzz.model.BuzzListCommentItem
import com.alvevel.ui.screens.buzz.model.SubComment
import com.alvevel.ui.screens.detailpicture.presenter.DetailPicturePresenter
import com.alvevel.ui.screens.oldbuzz.presenter.IOldBuzzDetailPresenter

import java.util.ArrayList

interface IOldBuzzDetailView : IView<IOldBuzzDetailPresenter> {
    fun showErrorDialog(code: Int)
    fun addData(buzzDetailResponse: BuzzDetailResponse)
    fun addSubComment(commentId: String, listSub: ArrayList<SubComment>)
    /**
     * Sub-comments are added by comment id but removed by list position.
     */
    fun removeSubComment(position: Int)
    fun addNewComment(comment: BuzzListCommentItem, numberComment: Int)
    fun showDialogErrorConnect()
    fun setHintInputComment(hint: String)
    fun addMoreComment(data: ArrayList<BuzzListCommentItem>)
    fun addNewSubComment(subComment: SubComment, commentId: String)
    fun hideKeyBoard()
    fun dialogAddFavorite(userId: String, userName: String)
    fun dialogRemoveFavorite(userName: String)
    fun onDeleteComment(numberComment: Int)
    fun onLikeBuzz(likeNumber: Int)
    fun goBack()
    fun showLoadingView()
    fun hiddenLoadingView()
    fun showKeyBoard()
    fun actionComment()
    fun disableInputComment()
    fun showDialogReport(type: Int)
    /**
     * The picture type comes from the detail picture presenter's companion; position defaults to
     * 0.
     */
    fun goToDetailPictureScreen(
        imageType: DetailPicturePresenter.Companion.PICTURE_TYPE,
        position: Int = 0,
        list: ArrayList<Image>,
        userId: String
    )
    fun onUnlikeBuzz(number: Int)
    fun showDialogReported(title: String, message: String)
    fun showDialogBuzzDeleted()
    fun showDialogNotEnoghtMoney(currentTypeAction: Int)
    fun openDialogBuyPoint(currentTypeAction: Int)
}
