/*
 * Presenter for a detail screen that shows one buzz post with its comments and replies, driving an
 * IOldBuzzDetailView through Api calls. getDataFromBundle and initPassiveView must run first, and
 * onLoadBuzzDetail then fills buzzDetailInfo. Most actions do nothing until that load succeeds,
 * because they read the author, buzz id and counts from it. TYPE_COMMENT and buzzComment decide
 * whether text from the input box is sent as a top-level comment or as a reply, and they also set
 * the input hint. isRefreshing and isMoreData gate comment paging, and onDestroy drops the view so
 * later callbacks reach nothing.
 */
package com.alvevel.ui.screens.oldbuzz.presenter

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import com.base.api.Api
import com.base.utils.AppLog
import com.base.utils.DateUtil
import com.base.utils.DirtyWords
import com.base.utils.Utilities
import com.alvevel.MyApplication
import com.alvevel.R
import com.alvevel.extensions.appContext
import com.alvevel.prefers.ReviewPrefs
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.models.AddFavoriteRequest
import com.alvevel.ui.models.RemoveFavoriteRequest
import com.alvevel.ui.models.ReportRequest
import com.alvevel.ui.screens.backstage.models.Image
import com.alvevel.ui.screens.buzz.model.AddCommentRequest
import com.alvevel.ui.screens.buzz.model.AddCommentResponse
import com.alvevel.ui.screens.buzz.model.AddSubCommentRequest
import com.alvevel.ui.screens.buzz.model.AddSubCommentResponse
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
import com.alvevel.ui.screens.detailpicture.presenter.DetailPicturePresenter
import com.alvevel.ui.screens.oldbuzz.model.objectholder.OldBuzzContentImage
import com.alvevel.ui.screens.oldbuzz.view.IOldBuzzDetailView
import java.text.MessageFormat

class OldBuzzDetailPresenter(var api: Api?) : IOldBuzzDetailPresenter {

    /**
     * True while a comment page request is in flight, so loadMore does not start a second one; the
     * sub-comment callbacks also clear it.
     */
    var isRefreshing = false
    /**
     * Cleared when a comment page comes back empty and set again by onLoadBuzzDetail, so a refresh
     * resumes paging.
     */
    var isMoreData = true
    /**
     * Page size for the detail, comment and sub-comment requests.
     */
    private val TAKE = 10
    /**
     * Request tags passed as the first argument of each Api call.
     */
    private val BUZZ_DETAIL_REQUEST = "buzz.detail.request"
    private val BUZZ_COMMENT_REQUEST = "buzz.comment.request"
    private val ADD_FAVORITE = "add.favorite"
    private val REMOVE_FAVORITE = "remove.favorite"
    private val DELETE_BUZZ = "delete.buzz"
    private val DELETE_COMMENT = "delete.comment"
    private val DELETE_SUB_COMMENT = "delete.sub.comment"
    private val LIKE_BUZZ = "like.buzz"
    private val ADD_COMMENT = "add.comment"
    private val ADD_SUB_COMMENT = "add.sub.comment"
    private val GET_LIST_SUB_COMMENT = "list.get.sub.comment"
    private val COMMENT = 1
    private val SUB_COMMENT = 2
    /**
     * Current input mode: COMMENT sends a top-level comment, SUB_COMMENT replies to the comment in
     * buzzComment.
     */
    private var TYPE_COMMENT = COMMENT
    private val REPORT_REQUEST = "report.request"

    /**
     * Null before initPassiveView and after onDestroy, which is why every view call is null-safe.
     */
    private var buzzDetailView: IOldBuzzDetailView? = null
    /**
     * Replaced on every detail response, even with null, so a buzz found deleted on refresh
     * disables the actions that read it.
     */
    private var buzzDetailInfo: BuzzDetailResponse? = null
    private var buzzId = ""
    /**
     * Id of the comment being replied to; empty while in comment mode.
     */
    private var buzzComment = ""
    /**
     * When false, onLikeBuzz returns at once and onViewCreated disables the comment input instead
     * of showing the keyboard.
     */
    private var isEnableView = true

    override fun isEnableView(): Boolean {
        return isEnableView
    }

    override fun setEnableView(value: Boolean) {
        isEnableView = value
    }

    /**
     * Resets isMoreData before loading; on a network error the loading view is hidden and the
     * previous buzzDetailInfo stays.
     */
    override fun onLoadBuzzDetail() {
        isMoreData = true
        buzzDetailView?.showLoadingView()
        val request = BuzzDetailRequest(buzzId, TAKE)
        api?.getBuzzDetail(BUZZ_DETAIL_REQUEST, request, { id, error ->
            buzzDetailView?.hiddenLoadingView()
        }, { id, response ->
            buzzDetailView?.hiddenLoadingView()
            buzzDetailInfo = response.data
            if (response.data != null) {
                buzzDetailView?.addData(response.data!!)
            } else {
                buzzDetailView?.showDialogBuzzDeleted()
            }
            // Runs after buzzDetailInfo is stored, because setToggleInputType does nothing while
            // it is null.
            setToggleInputType(TYPE_COMMENT)
        })
    }

    /**
     * Picks the input hint. For example, in comment mode with commentBuzzPoint 5 on another user's
     * buzz, the point hint is formatted with 5; on the user's own buzz or at 0 points, the plain
     * comment hint is shown; in reply mode the reply hint is always shown.
     */
    private fun setToggleInputType(type: Int) {
        buzzDetailInfo?.also { item ->
            if (type == COMMENT && item.commentBuzzPoint > 0 && UserPrefs.get().userId != item.userId) {
                buzzDetailView?.setHintInputComment(
                    MessageFormat.format(
                        MyApplication.get().resources.getString(R.string.timeline_comment_point_hint),
                        item.commentBuzzPoint
                    )
                )
            } else if (type == SUB_COMMENT) {
                buzzDetailView?.setHintInputComment(
                    MyApplication.get().resources.getString(R.string.timeline_reply_point_hint)
                )
            } else {
                buzzDetailView?.setHintInputComment(
                    MyApplication.get().resources.getString(R.string.timeline_comment_hint)
                )
            }
        }
    }

    override fun getDataFromBundle(bundle: Bundle) {
        // A non-empty comment id opens the screen in reply mode aimed at that comment.
        buzzId = bundle.getString("buzz.id", "") ?: ""
        buzzComment = bundle.getString("comment.id", "") ?: ""
        TYPE_COMMENT = if (buzzComment.isNullOrEmpty()) COMMENT else SUB_COMMENT
        isEnableView = bundle.getBoolean("is.enable.view", true)
    }

    override fun initPassiveView(view: IOldBuzzDetailView) {
        buzzDetailView = view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (isEnableView) {
            buzzDetailView?.showKeyBoard()
        } else
            buzzDetailView?.disableInputComment()
    }

    /**
     * Saves both ids under the same keys that getDataFromBundle reads.
     */
    override fun onSavedInstanceState(outState: Bundle?) {
        outState?.putString("buzz.id", buzzId)
        outState?.putString("comment.id", buzzComment)
    }

    override fun removeFavorite() {
        buzzDetailInfo?.also { item ->
            buzzDetailView?.dialogRemoveFavorite(item.userName)
            val request = RemoveFavoriteRequest(item.userId)
            api?.removeFavorite(REMOVE_FAVORITE, request, { id, error ->

            }, { id, response ->

            })
        }
    }

    override fun addFavorite() {
        buzzDetailInfo?.also { item ->
            if (ReviewPrefs.get().isTurnOffReviewMode && !ReviewPrefs.get().isTurnOffShowGift) {
                buzzDetailView?.dialogAddFavorite(item.userId, item.userName)
            }
            val request = AddFavoriteRequest(item.userId)
            api?.addFavorite(ADD_FAVORITE, request, { id, error ->

            }, { id, response ->

            })
        }
    }

    override fun onDeleteBuzz() {
        buzzDetailInfo?.also { item ->
            val request = DeleteBuzzRequest(item.buzzId)
            api?.deleteBuzz(
                DELETE_BUZZ,
                request,
                { id, error ->

                },
                { id, response ->
                    when (response.code) {
                        // Code 0 means the buzz is gone, so the screen closes; network errors are
                        // ignored.
                        0 -> {
                            buzzDetailView?.goBack()
                        }
                        else -> {
                            buzzDetailView?.showErrorDialog(response.code)
                        }
                    }
                })
        }
    }

    override fun onDeleteComment(commentId: String) {
        buzzDetailInfo?.also { item ->
            val request = DeleteCommentRequest(item.buzzId, commentId)
            api?.deleteComment(DELETE_COMMENT, request, { id, error ->

            }, { id, response ->
                buzzDetailInfo!!.commentNumber -= 1
                buzzDetailView?.onDeleteComment(buzzDetailInfo!!.commentNumber)
                if (response.code != 0) {
                    buzzDetailView?.showErrorDialog(response.code)
                }
            })
        }
    }

    /**
     * position is the reply's index in the view; the view removes it only when the code is 0.
     */
    override fun onDeleteSubComment(commentId: String, subCommentId: String, position: Int) {
        buzzDetailInfo?.also { item ->
            val request = DeleteSubCommentRequest(item.buzzId, commentId, subCommentId)
            api?.deleteSubComment(DELETE_SUB_COMMENT, request, { id, error ->

            }, { id, response ->
                if (response.code != 0) {
                    buzzDetailView?.showErrorDialog(response.code)
                } else {
                    buzzDetailView?.removeSubComment(position)
                }
            })
        }
    }

    /**
     * Toggles the like locally before the request is sent. For example, with isLike 1 and
     * likeNumber 8, the view shows 7 and the request carries isLike 0. The reply is ignored, so
     * nothing is rolled back.
     */
    override fun onLikeBuzz() {
        if (!isEnableView) return
        buzzDetailInfo?.also { item ->
            if (item.isLike == 1) {
                item.likeNumber -= 1
                buzzDetailView?.onUnlikeBuzz(item.likeNumber)
                item.isLike = 0
            } else {
                item.likeNumber += 1
                buzzDetailView?.onLikeBuzz(item.likeNumber)
                item.isLike = 1
            }
            val request = LikeBuzzRequest(item.buzzId, item.isLike)
            api?.like(LIKE_BUZZ, request, { id, error ->

            }, { id, response ->

            })
        }
    }

    override fun onEditorAction(value: String, actionId: Int, event: KeyEvent?, context: Context) {
        // Accepts the IME send action or the Enter key, then checks in turn for a blocked author,
        // banned words and blank text before sending.
        if (actionId == EditorInfo.IME_ACTION_SEND || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
            if (buzzDetailInfo != null) {
                if (Utilities.isBlockedWithUser(buzzDetailInfo!!.userId)) return
            }

            if (Utilities.isContainDirtyWord(
                    DirtyWords.LIST_TIMELINE_BANNED,
                    value,
                    context
                )
            ) {
                return
            }

            // full-width spaces count as ordinary spaces
            val valueTrim = value.replace("\u3000", " ").trim()
            if (valueTrim.isBlank() || valueTrim.isEmpty()) return
            // The hint is reset after sending, while the reply's result arrives later in its own
            // callback.
            if (TYPE_COMMENT == COMMENT) {
                addComment(valueTrim)
            } else {
                addSubComment(valueTrim)
                // Reply mode lasts for one send. buzzComment keeps its id until setCommentId or
                // onDestroy changes it, and addSubComment's callback reads it when the response
                // arrives.
                TYPE_COMMENT = COMMENT
            }
            // The view is told a comment was sent before the server answers.
            buzzDetailView?.actionComment()
            setToggleInputType(TYPE_COMMENT)
        }
    }

    /**
     * On code 0, raises commentNumber and builds the new comment locally from UserPrefs and the
     * returned id, so the list updates without a reload. Code 70 opens a points dialog whose type
     * depends on the user's gender, and other codes show an error.
     */
    private fun addComment(content: String) {
        buzzDetailInfo?.also {
            val request = AddCommentRequest(it.buzzId, content)
            api?.addComment(ADD_COMMENT, request, { id, error ->
                buzzDetailView?.showDialogErrorConnect()
            }, { id, response ->
                val bean: AddCommentResponse? = response.data
                when(response.code){
                    0 -> {
                        buzzDetailInfo!!.commentNumber += 1
                        if (bean != null) {
                            val item = BuzzListCommentItem()
                            item.cmt_id = bean.commentId
                            item.user_id = UserPrefs.get().userId
                            item.user_name = (UserPrefs.get().userName)
                            item.gender = (UserPrefs.get().gender)
                            item.ava_id = UserPrefs.get().avatarId
                            // The user's own new comment is marked deletable and online.
                            item.can_delete = (1)
                            item.set_online(true)
                            item.approved = bean.isApproved
                            item.cmt_val = (content)
                            // The timestamp is the current GMT time in the YYYYMMDDHHMMSS pattern,
                            // matching the replies built in addSubComment.
                            item.cmt_time = (DateUtil.YYYYMMDDHHMMSS.format(DateUtil.getDateTimeInGMT()))
                            buzzDetailView?.addNewComment(item, buzzDetailInfo!!.commentNumber)
                        }
                    }
                    // not enough points
                    70 -> {
                        if (UserPrefs.get().gender == 1) {
                            // Comments pass 5 here and replies pass 6 to the same dialogs.
                            buzzDetailView?.showDialogNotEnoghtMoney(5)
                        } else {
                            buzzDetailView?.openDialogBuyPoint(5)
                        }
                    }
                    else -> buzzDetailView?.showErrorDialog(response.code)
                }
            })
        }
    }

    private fun addSubComment(content: String) {
        buzzDetailInfo?.also {
            // The request carries the comment id captured when it is sent.
            val request = AddSubCommentRequest(it.buzzId, buzzComment, content)
            api?.addSubComment(ADD_SUB_COMMENT, request, { id, error ->
                buzzDetailView?.showDialogErrorConnect()
            }, { id, response ->
                val bean: AddSubCommentResponse? = response.data
                when(response.code) {
                    0 -> {
                        // A reply also raises the buzz's commentNumber, although the view is not
                        // passed the new count here.
                        buzzDetailInfo!!.commentNumber += 1
                        if (bean != null) {
                            val item = SubComment()
                            item.subCommentId = bean.subCommentId
                            item.commentId = buzzComment
                            item.userId = UserPrefs.get().userId
                            item.userName = (UserPrefs.get().userName)
                            item.gender = UserPrefs.get().gender
                            item.avatarId = UserPrefs.get().avatarId
                            item.canDelete = true
                            item.online = true
                            item.approve = bean.isApproved
                            item.value = content
                            item.time = (DateUtil.YYYYMMDDHHMMSS.format(DateUtil.getDateTimeInGMT()))
                            buzzDetailView?.addNewSubComment(item, buzzComment)
                        }
                    }
                    // not enough points
                    70 -> {
                        if (UserPrefs.get().gender == 1) {
                            buzzDetailView?.showDialogNotEnoghtMoney(6)
                        } else {
                            buzzDetailView?.openDialogBuyPoint(6)
                        }
                    }
                    else -> buzzDetailView?.showErrorDialog(response.code)
                }
            })
        }
    }

    /**
     * Called when the user chooses a comment to reply to; it switches to reply mode and shows the
     * reply hint.
     */
    override fun setCommentId(commentId: String) {
        buzzComment = commentId
        TYPE_COMMENT = SUB_COMMENT
        setToggleInputType(TYPE_COMMENT)
    }

    override fun loadMore(api:Api?,lastVisibleItemPosition: Int, totalItemCount: Int, itemCount: Int) {
        // Loads once the last visible item is within five of the end. For example, with
        // totalItemCount 30 and lastVisibleItemPosition 26, the gap is 4. The skip is itemCount
        // minus 2, so 12 items gives a skip of 10. The request uses the presenter's api field.
        if (totalItemCount - lastVisibleItemPosition <= 5 && isMoreData && !isRefreshing) {
            loadMoreBuzzComment(itemCount - 2, TAKE)
        }
    }

    private fun loadMoreBuzzComment(skip: Int, take: Int) {
        // Stays set until either callback runs, which blocks overlapping page loads.
        isRefreshing = true
        val request = ListCommentRequest(buzzId, skip, take)
        api?.getListComment(BUZZ_COMMENT_REQUEST, request, { id, error ->
            isRefreshing = false

        }, { id, response ->
            isRefreshing = false
            if (response.data != null) {
                buzzDetailView?.addMoreComment(response.data!!)
                // An empty page stops paging until the next onLoadBuzzDetail; null data leaves
                // isMoreData as it was.
                if (response.data!!.isEmpty()) {
                    isMoreData = false
                }
                setToggleInputType(TYPE_COMMENT)
            }
        })
    }

    override fun loadMoreSubComment(api:Api?,commentId: String, skip: String) {
        // Here skip is passed on as a String, and TAKE is the page size.
        val request = ListSubCommentRequest(buzzId, commentId, skip, TAKE)
        api?.getListSubComment(GET_LIST_SUB_COMMENT, request, { id, error ->
            isRefreshing = false

        }, { id, response ->
            isRefreshing = false
            // Shares isRefreshing with top-level paging; an empty reply page leaves comment
            // paging as it is.
            response.data?.let { subComment ->
                buzzDetailView?.addSubComment(commentId, subComment)
                setToggleInputType(TYPE_COMMENT)
            }
        })
    }

    override fun onDestroy() {
        // buzzDetailInfo is kept, but without the view the callbacks still pending change only
        // presenter state.
        buzzComment = ""
        buzzDetailView = null
    }

    override fun onCreate(bundle: Bundle?) {}

    override fun onImageClick(item: OldBuzzContentImage) {
        // The image counts as the user's own when its author id matches the logged-in user. It is
        // shown as a one-item list opened at index 0.
        val isUserOwn: Boolean = item.userId == UserPrefs.get().userId
        val image = Image(item.buzzValue, item.buzzId, isUserOwn)
        val listImage: ArrayList<Image> = ArrayList()
        listImage.add(image)
        buzzDetailView?.goToDetailPictureScreen(DetailPicturePresenter.Companion.PICTURE_TYPE.TIMELINE, 0, listImage, item.userId)
    }

    override fun refreshList() {
        onLoadBuzzDetail()
    }

    override fun onReport() {
        // If the author is blocked, the hint goes back to comment mode and the keyboard is hidden.
        // TYPE_COMMENT itself is unchanged, and the report dialog opens either way, with -1 when
        // no buzz is loaded.
        val userId = buzzDetailInfo?.userId ?: ""
        if (Utilities.isBlockedWithUser(userId)) {
            setToggleInputType(COMMENT)
            Utilities.hideSoftKeyboard(appContext)
        }
        buzzDetailView?.showDialogReport(buzzDetailInfo?.buzzType ?: -1)
    }

    override fun sendReportRequest(index: Int) {
        // Indexes of 0 or below send nothing.
        if (index <= 0) return
        // With buzzType 1, the buzz value is reported with type 1. With buzzType 0, the author's
        // id is reported with type 2. Any other value sends an empty id with type 2.
        val uuid = when (buzzDetailInfo?.buzzType) {
            1 -> buzzDetailInfo?.buzzValue
            0 -> buzzDetailInfo?.userId
            else -> ""
        }
        val type = if (buzzDetailInfo?.buzzType == 1) 1 else 2
        val report = ReportRequest(uuid ?: "", index, type)
        api?.report(REPORT_REQUEST, report, { id, error ->
            AppLog.e(error)
        }, { id, response ->
            if (response.code == 0) {
                // The dialog texts are chosen by buzzType as it stands when the response arrives,
                // so picture reports get the picture title and content, and everything else gets
                // the user ones.
                val title = if (buzzDetailInfo != null && buzzDetailInfo!!.buzzType == 1)
                    appContext.resources.getString(R.string.dialog_confirm_report_pictuer_title)
                else
                    appContext.resources.getString(R.string.dialog_confirm_report_user_title)

                val content = if (buzzDetailInfo != null && buzzDetailInfo!!.buzzType == 1)
                    appContext.resources.getString(R.string.dialog_confirm_report_picture_content)
                else
                    appContext.resources.getString(R.string.dialog_confirm_report_user_content)
                buzzDetailView?.showDialogReported(title, content)
            }
        })
    }
}
