/*
 * Backs the buzz detail screen: it loads one buzz with its first page of comments, pages in more
 * comments and replies, adds and deletes comments, toggles the like and deletes the buzz, each
 * through an Api call whose callbacks push results to the attached IBuzzDetailView. The last
 * successful detail response is cached in buzzDetail, and many handlers do nothing until it is
 * set. initPassiveView must attach a view before results can be shown, and onDestroyView detaches
 * it, after which late callbacks update nothing. A generation counter lets a refresh discard
 * comment pages requested before it, and commentType decides whether the next sent text targets
 * the buzz or replies to one comment.
 */
package com.alvevel.ui.screens.buzzdetail.presenter

import android.content.Context
import android.os.Bundle
import com.base.api.Api
import com.base.utils.DateUtil
import com.base.utils.DirtyWords
import com.base.utils.Utilities
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.models.ImageRequest
import com.alvevel.ui.screens.backstage.models.Image
import com.alvevel.ui.screens.buzz.model.AddCommentRequest
import com.alvevel.ui.screens.buzz.model.AddSubCommentRequest
import com.alvevel.ui.screens.buzz.model.BuzzDetailRequest
import com.alvevel.ui.screens.buzz.model.BuzzDetailResponse
import com.alvevel.ui.screens.buzz.model.BuzzListCommentItem
import com.alvevel.ui.screens.buzz.model.DeleteBuzzRequest
import com.alvevel.ui.screens.buzz.model.DeleteCommentRequest
import com.alvevel.ui.screens.buzz.model.DeleteSubCommentRequest
import com.alvevel.ui.screens.buzz.model.LikeBuzzRequest
import com.alvevel.ui.screens.buzz.model.ListCommentRequest
import com.alvevel.ui.screens.buzz.model.ListSubCommentRequest
import com.alvevel.ui.screens.buzz.model.SubComment
import com.alvevel.ui.screens.buzzdetail.view.IBuzzDetailView
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * With a null api every request call is skipped, so none of its callbacks run.
 */
class BuzzDetailPresenter(private val api: Api?) : IBuzzDetailPresenter {
    companion object {
        /**
         * Page size for comment and reply requests, also sent with the detail request for its
         * first comment page.
         */
        private const val COMMENT_TAKE = 10

        /**
         * Request ids passed as the first Api argument; reply paging passes the parent comment id
         * instead.
         */
        const val BUZZ_DETAIL_REQUEST_ID = "buzz.detail.request"
        const val BUZZ_COMMENT_REQUEST_ID = "buzz.comment.request"
        const val BUZZ_ADD_COMMENT_REQUEST_ID = "buzz.comment.add.request"
        const val BUZZ_DELETE_COMMENT_REQUEST_ID = "buzz.comment.delete.request"
        const val BUZZ_ADD_SUB_COMMENT_REQUEST_ID = "buzz.comment.sub.add.request"
        const val BUZZ_DELETE_SUB_COMMENT_REQUEST_ID = "buzz.comment.sub.delete.request"
        const val LIKE_BUZZ_REQUEST_ID = "buzz.like.request"
        const val DELETE_BUZZ_REQUEST_ID = "buzz.delete.request"
    }

    /**
     * Target of the next sent text: the buzz itself, or a reply to the comment whose id SubComment
     * holds.
     */
    sealed class CommentType {
        object Comment : CommentType()
        class SubComment(val commentId: String) : CommentType()
    }

    /**
     * Produces a fourteen-digit yyyyMMddHHmmss stamp for comments built locally after a successful
     * send.
     */
    private val dateTimeFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.US)

    var view: IBuzzDetailView? = null

    /**
     * Mutated in place as comment and like counts change, so onBackToGallery reports the latest
     * numbers.
     */
    private var buzzDetail: BuzzDetailResponse? = null
    private var isRefreshing: Boolean = false
    private var isLoadingMoreComment: Boolean = false
    private var hasMoreComment: Boolean = true
    /**
     * Bumped on every refresh; loadMoreComment captures it and ignores replies once it has
     * changed.
     */
    private var commentGeneration: Int = 0
    /**
     * Keyed by comment id; a missing key counts as not loading, so replies to different comments
     * can load at once.
     */
    private val isLoadingSubComment: HashMap<String, Boolean> = hashMapOf()

    private var commentType: CommentType = CommentType.Comment

    override fun onCreate(bundle: Bundle?) { }

    override fun onSavedInstanceState(outState: Bundle?) { }

    override fun onDestroy() { }

    override fun onDestroyView() {
        view = null
    }

    override fun initPassiveView(view: IBuzzDetailView) {
        this.view = view
    }

    /**
     * Ignored while a refresh is in flight; otherwise resets paging and invalidates any pending
     * comment page before asking for the buzz again.
     */
    override fun loadBuzzDetail(buzzId: String) {
        if (!isRefreshing) {
            view?.showRefreshing(true)
            hasMoreComment = true
            isRefreshing = true
            commentGeneration++
            isLoadingMoreComment = false
            api?.getBuzzDetail(
                BUZZ_DETAIL_REQUEST_ID,
                BuzzDetailRequest(buzzId, COMMENT_TAKE),
                { errorCode, error ->
                    isRefreshing = false
                    // A failed refresh keeps the cached buzzDetail and whatever the view already
                    // shows.
                    view?.showRefreshing(false)
                },
                { code, response ->
                    val data = response.data
                    if (data != null) {
                        buzzDetail = data
                        val commentNumber = data.commentNumber
                        val commentLoaded = data.listComment?.size ?: 0
                        // E.g. 25 comments with 10 loaded gives true and scrolling may page; 10 of
                        // 10 gives false; a null list counts as 0 loaded.
                        hasMoreComment = commentNumber > commentLoaded

                        // Runs after buzzDetail is assigned because the hint it picks reads the
                        // new buzz's point cost and owner.
                        toggleCommentType(CommentType.Comment)
                        handleBuzzDetailData(data)
                    } else {
                        // A response with no data is treated as the buzz no longer existing.
                        view?.showDialogBuzzDeleted()
                    }

                    isRefreshing = false
                    view?.showRefreshing(false)
                })
        }
    }

    /**
     * Records the target and updates the input hint; the top-level hint shows a point cost only
     * when the buzz charges points and the viewer is not its owner, and nothing changes while no
     * buzz is loaded.
     */
    private fun toggleCommentType(commentType: CommentType) {
        this.commentType = commentType
        when(commentType) {
            CommentType.Comment -> {
                buzzDetail?.let {
                    if (it.commentBuzzPoint > 0 && !UserPrefs.get().isMe(it.userId)) {
                        view?.updateCommentCostHint(it.commentBuzzPoint)
                    } else {
                        view?.updateCommentFreeHint()
                    }
                }
            }
            is CommentType.SubComment -> {
                view?.updateSubCommentHint()
            }
        }
    }

    /**
     * Looks up this buzz in the given list by buzzId and opens the viewer at that index; if
     * absent, it opens a single Image built from the buzz, marked as owned when the ids match.
     */
    override fun onBuzzImageClicked(listImage: List<Image>) {
        buzzDetail?.let {
            val index = listImage.indexOfFirst { image ->
                image.buzzId == it.buzzId
            }

            if (index != -1) {
                view?.goToDetailPictureScreen(it.userId, index, listImage, canInteractive(it.userId, it.gender))
            } else {
                val isOwner = it.userId == UserPrefs.get().userId
                val image = Image(it.buzzValue, it.buzzId, isOwner)
                view?.goToDetailPictureScreen(it.userId, image, canInteractive(it.userId, it.gender))
            }
        }
    }

    override fun onUsernameClicked() {
        buzzDetail?.let {
            ensureCanInteractive(canInteractive(it.userId, it.gender)) {
                view?.goToUserProfile(it.userId)
            }
        }
    }

    // Users of the same gender may only interact with their own content.
    private fun canInteractive(targetUserId: String, targetGender: Int): Boolean {
        // E.g. viewer gender 1 and target gender 0 gives true; both 1 gives true only when the
        // target id is the viewer's.
        return targetGender != UserPrefs.get().gender || UserPrefs.get().isMe(targetUserId)
    }

    /**
     * A disallowed action is skipped silently, with no message to the user.
     */
    private fun ensureCanInteractive(canInteract: Boolean, action: () -> Unit) {
        if (canInteract) {
            action()
        }
    }

    override fun onCommentClicked() {
        attemptComment(CommentType.Comment)
    }

    override fun onBuzzImageDoubleTap() {
        attemptToggleLikeBuzz()
    }

    override fun onLikeClicked() {
        attemptToggleLikeBuzz()
    }

    /**
     * Shared by the like button and image double tap, so both obey the same gender rule.
     */
    private fun attemptToggleLikeBuzz() {
        buzzDetail?.let {
            ensureCanInteractive(canInteractive(it.userId, it.gender)) {
                toggleLikeBuzz()
            }
        }
    }

    /**
     * Only asks for confirmation; the request is sent from onDeleteBuzzConfirmed with the id the
     * dialog returns.
     */
    override fun onDeleteBuzzClicked() {
        buzzDetail?.let {
            view?.showDialogConfirmDeleteBuzz(it.buzzId)
        }
    }

    override fun onDeleteBuzzConfirmed(buzzId: String) {
        // An empty id sends nothing; request errors and unsuccessful replies are ignored, leaving
        // the screen open.
        if (buzzId.isNotEmpty()) {
            api?.deleteBuzz(
                DELETE_BUZZ_REQUEST_ID,
                DeleteBuzzRequest(buzzId),
                { errorCode, error -> },
                { code, response ->
                    if (response.isSuccess) {
                        view?.notifyGalleryBuzzDeleted(buzzId)
                        view?.goBack()
                    }
                })
        }
    }

    override fun onBackToGallery() {
        buzzDetail?.let {
            // isLike is passed as the raw value held in the cached response.
            view?.notifyGalleryStatisticChanged(it.buzzId, it.commentNumber, it.likeNumber, it.isLike)
        }
    }

    /**
     * Checks run in order: blank text, no loaded buzz, gender rule, block with the owner, banned
     * words, then text still blank once ideographic spaces become ordinary spaces and ends are
     * trimmed; any failure returns with the box and target unchanged.
     */
    override fun onSendComment(comment: String, context: Context) {
        if (comment.isBlank()) {
            return
        }

        buzzDetail?.let {
            if (!canInteractive(it.userId, it.gender)) {
                return
            }

            if (Utilities.isBlockedWithUser(it.userId)) {
                return
            }

            if (Utilities.isContainDirtyWord(DirtyWords.LIST_TIMELINE_BANNED, comment, context)) {
                return
            }

            val newText = comment.replace("\u3000", " ").trim()
            if (newText.isBlank()) {
                return
            }

            // The untrimmed original text is what gets sent; newText only decides blankness.
            when(commentType) {
                CommentType.Comment -> {
                    sendComment(it.buzzId, comment)
                }
                is CommentType.SubComment -> {
                    sendSubComment(it.buzzId, (commentType as? CommentType.SubComment)?.commentId ?: "", comment)
                }
            }

            // Runs as soon as the request is sent, before any reply, so the box clears even if the
            // send later fails.
            view?.clearCommentBox()
            view?.hideSoftKeyboard()
            toggleCommentType(CommentType.Comment)
        }
    }

    /**
     * Reply code 70 shows a points dialog chosen by the viewer's gender, code 0 adds the comment
     * locally, and any other code shows an error; a request failure shows a connection error.
     */
    private fun sendComment(buzzId: String, content: String) {
        api?.addComment(
            BUZZ_ADD_COMMENT_REQUEST_ID,
            AddCommentRequest(buzzId, content),
            { _, _ -> view?.showDialogConnectError() },
            { _, response ->
                when (response.code) {
                    70 -> {
                        if (UserPrefs.get().gender == 1) {
                            view?.showDialogNotEnoughPoint(5)
                        } else {
                            view?.showDialogBuyPoint(5)
                        }
                    }

                    0 -> {
                        response.data?.let {
                            buzzDetail?.apply {
                                // Floored at zero; the count is updated only here on success, not
                                // when sending.
                                commentNumber = Math.max(0, commentNumber + 1)
                                view?.updateStatistic(commentNumber, likeNumber, isLike == 1)
                            }
                            val item = BuzzListCommentItem()
                            item.cmt_id = it.commentId
                            item.user_id = UserPrefs.get().userId
                            item.user_name = UserPrefs.get().userName
                            item.gender = it.gender
                            item.ava_id = UserPrefs.get().avatarId
                            // Deletable only when the server reports the comment already approved.
                            item.can_delete = (if (it.isApproved == 1) 1 else 0)
                            item.set_online(true)
                            item.approved = it.isApproved
                            item.cmt_val = content
                            // The local item mixes server-returned id, gender and approval with
                            // the viewer's stored profile and the current GMT time, and
                            // isFromServer marks it as built on the device.
                            item.cmt_time = dateTimeFormat.format(DateUtil.getDateTimeInGMT())
                            item.isFromServer = false
                            view?.addNewComment(item)
                        }
                    }

                    else -> view?.showErrorDialog(response.code)
                }
            })
    }

    /**
     * Same reply handling as sendComment, but the buzz comment count is left untouched for
     * replies.
     */
    private fun sendSubComment(buzzId: String, commentId: String, content: String) {
        api?.addSubComment(
            BUZZ_ADD_SUB_COMMENT_REQUEST_ID,
            AddSubCommentRequest(buzzId, commentId, content),
            { _, _ -> view?.showDialogConnectError() },
            { _, response ->
                when (response.code) {
                    70 -> {
                        if (UserPrefs.get().gender == 1) {
                            view?.showDialogNotEnoughPoint(6)
                        } else {
                            view?.showDialogBuyPoint(6)
                        }
                    }

                    0 -> {
                        response.data?.let {
                            val subComment = SubComment().apply {
                                subCommentId = it.subCommentId
                                this.commentId = commentId
                                userId = UserPrefs.get().userId
                                userName = UserPrefs.get().userName
                                gender = it.gender
                                avatarId = UserPrefs.get().avatarId
                                canDelete = (it.isApproved == 1)
                                isOnline = true
                                approve = it.isApproved
                                value = content
                                time = dateTimeFormat.format(DateUtil.getDateTimeInGMT())
                            }
                            view?.addNewSubComment(commentId, subComment)
                        }
                    }

                    else -> view?.showErrorDialog(response.code)
                }
            })
    }

    /**
     * Loads the next page only near the end of the list, while more remain and no refresh or page
     * load is in flight; commentCount becomes the skip offset.
     */
    override fun onCommentScroll(buzzId: String, commentCount: Int, firstVisibleItemPosition: Int, lastVisibleItemPosition: Int, totalItemCount: Int) {
        if (canTriggerLoadMore(lastVisibleItemPosition, totalItemCount)
            && hasMoreComment
            && !isRefreshing
            && !isLoadingMoreComment) {
            loadMoreComment(buzzId, commentCount)
        }
    }

    override fun loadMoreSubComment(buzzId: String, commentId: String, timeStamp: String) {
        // Blocked during a refresh, and at most one request per comment id at a time; the flag
        // clears on both success and failure.
        if (!isRefreshing && isLoadingSubComment[commentId] != true) {
            isLoadingSubComment[commentId] = true

            api?.getListSubComment(
                commentId,
                ListSubCommentRequest(buzzId, commentId, timeStamp, COMMENT_TAKE),
                { _, _ -> isLoadingSubComment[commentId] = false },
                { _, response ->
                    response.data?.let {
                        view?.addOlderSubComments(commentId, it)
                    }

                    isLoadingSubComment[commentId] = false
                }
            )
        }
    }

    private fun canTriggerLoadMore(lastVisibleItemPosition: Int, totalItemCount: Int): Boolean {
        // E.g. 20 items: last visible 15 gives 20 >= 20 and triggers; 14 gives 19 and does not.
        return lastVisibleItemPosition + 5 >= totalItemCount
    }

    override fun onReplyCommentClicked(commentId: String) {
        attemptComment(CommentType.SubComment(commentId))
    }

    /**
     * The gender check here uses the buzz owner, not the comment author.
     */
    override fun onDeleteCommentClick(buzzId: String, commentId: String) {
        buzzDetail?.let {
            ensureCanInteractive(canInteractive(it.userId, it.gender)) {
                view?.showDialogConfirmDeleteComment(buzzId, commentId)
            }
        }
    }

    override fun onDeleteSubCommentClick(buzzId: String, commentId: String, subCommentId: String) {
        buzzDetail?.let {
            ensureCanInteractive(canInteractive(it.userId, it.gender)) {
                view?.showDialogConfirmDeleteSubComment(buzzId, commentId, subCommentId)
            }
        }
    }

    /**
     * On success the cached count drops by one, floored at zero, before the row is removed;
     * request errors are ignored.
     */
    override fun onDeleteCommentConfirmed(buzzId: String, commentId: String) {
        api?.deleteComment(
            BUZZ_DELETE_COMMENT_REQUEST_ID,
            DeleteCommentRequest(buzzId, commentId),
            { _, _ -> },
            { _, response ->
                if (response.isSuccess) {
                    buzzDetail?.let {
                        it.commentNumber = Math.max(0, it.commentNumber - 1)
                        view?.updateStatistic(it.commentNumber, it.likeNumber, (it.isLike == 1))
                    }
                    view?.removeComment(commentId)
                } else {
                    view?.showErrorDialog(response.code)
                }
            })
    }

    /**
     * Reply deletion removes the row only; the buzz comment count stays as it was.
     */
    override fun onDeleteSubCommentConfirmed(buzzId: String, commentId: String, subCommentId: String) {
        api?.deleteSubComment(
            BUZZ_DELETE_SUB_COMMENT_REQUEST_ID,
            DeleteSubCommentRequest(buzzId, commentId, subCommentId),
            { _, _ -> },
            { _, response ->
                if (response.isSuccess) {
                    view?.removeSubComment(commentId, subCommentId)
                } else {
                    view?.showErrorDialog(response.code)
                }
            }
        )
    }

    override fun onShowDialogBuyPointConfirmed(packagePoint: Int) {
        view?.showDialogBuyPoint(packagePoint)
    }

    /**
     * Unlike the buzz-level handlers, this checks the comment author's own id and gender.
     */
    override fun onCommentUsernameClicked(userId: String, gender: Int) {
        if (canInteractive(userId, gender)) {
            view?.goToUserProfile(userId)
        }
    }

    /**
     * Sets the target and opens the keyboard only when the gender rule allows it.
     */
    private fun attemptComment(commentType: CommentType) {
        buzzDetail?.let {
            ensureCanInteractive(canInteractive(it.userId, it.gender)) {
                toggleCommentType(commentType)
                view?.showSoftKeyboard()
            }
        }
    }

    /**
     * Skip is the number of comments already shown, e.g. 10 loaded requests items 10 to 19.
     */
    private fun loadMoreComment(buzzId: String, skip: Int) {
        isLoadingMoreComment = true
        val generation = commentGeneration

        api?.getListComment(
            BUZZ_COMMENT_REQUEST_ID,
            ListCommentRequest(buzzId, skip, COMMENT_TAKE),
            { _, _ -> if (generation == commentGeneration) isLoadingMoreComment = false },
            { _, response ->
                if (generation != commentGeneration) return@getListComment
                response.data?.let {
                    // An empty page ends paging; a null data field leaves hasMoreComment as it
                    // was.
                    hasMoreComment = it.isNotEmpty()
                    view?.addComments(it)
                }

                isLoadingMoreComment = false
            })
    }

    /**
     * Shows the new state at once, then asks the server; the cache changes only on success, and an
     * error or refusal redraws the cached values. E.g. isLike 1 with 3 likes shows 2 unliked and
     * sends 0.
     */
    private fun toggleLikeBuzz() {
        // Callbacks capture this object, so they update it even if a refresh replaces the field
        // before the reply.
        buzzDetail?.let { buzzDetail ->
            val newTotalLike: Int
            val newLikeValue: Int

            // Any value other than 1 counts as not liked and is turned into a like.
            when (buzzDetail.isLike) {
                1 -> {
                    newLikeValue = 0
                    newTotalLike = Math.max(0, buzzDetail.likeNumber - 1)
                }
                else -> {
                    newLikeValue = 1
                    newTotalLike = Math.max(0, buzzDetail.likeNumber + 1)
                }
            }

            view?.updateStatistic(buzzDetail.commentNumber, newTotalLike, newLikeValue == 1)

            api?.likeBuzz(
                LIKE_BUZZ_REQUEST_ID,
                LikeBuzzRequest(buzzDetail.buzzId, newLikeValue),
                { errorCode, error ->
                    view?.updateStatistic(buzzDetail.commentNumber, buzzDetail.likeNumber, buzzDetail.isLike == 1)
                },
                { _, response ->
                    if (response.isSuccess) {
                        buzzDetail.likeNumber = newTotalLike
                        buzzDetail.isLike = newLikeValue
                    } else {
                        view?.updateStatistic(buzzDetail.commentNumber, buzzDetail.likeNumber, buzzDetail.isLike == 1)
                    }
                }
            )
        }
    }

    /**
     * Pushes the whole buzz to the view; a null time gives an empty title and a null list an empty
     * comment list.
     */
    private fun handleBuzzDetailData(buzzDetail: BuzzDetailResponse) {
        view?.updateTitle(buzzDetail.buzzTime ?: "")

        updateBuzzImage(buzzDetail.buzzValue, buzzDetail.gender)
        view?.updateBuzzUsername(buzzDetail.userName)

        updateBuzzContent(buzzDetail.caption,
            buzzDetail.flagApprovedCaption == 1)

        view?.updateStatistic(
            buzzDetail.commentNumber,
            buzzDetail.likeNumber,
            buzzDetail.isLike == 1
        )

        view?.updateComments(buzzDetail.listComment ?: emptyList())

        // Delete appears only for the buzz owner, while the comment box follows the gender rule.
        view?.showDeleteButton(UserPrefs.get().isMe(buzzDetail.userId))

        if (canInteractive(buzzDetail.userId, buzzDetail.gender)) {
            view?.enableCommentBox()
        } else {
            view?.disableCommentBox()
        }
    }

    /**
     * The blocking overlay depends only on approval, so it can appear even when the caption is
     * blank and hidden.
     */
    private fun updateBuzzContent(content: String, isApproved: Boolean) {
        if (content.isNotBlank()) {
            view?.showBuzzContent()
            view?.updateBuzzContent(content)
        } else {
            view?.hideBuzzContent()
        }

        if (isApproved) {
            view?.hideCaptionBlocking()
        } else {
            view?.showCaptionBlocking()
        }
    }

    /**
     * The ImageRequest's string form is the URL handed to the view, with an empty token when none
     * is stored.
     */
    private fun updateBuzzImage(imageId: String, gender: Int) {
        val imageUrl = ImageRequest(
            UserPrefs.get().token
            ?: "", 2, imageId
        ).toString()
        view?.updateBuzzImage(imageUrl, gender)
    }
}
