/*
 * Shows one buzz with its image, caption, like and comment counts, and a scrolling list of
 * comments and replies. The screen is a passive view: every touch, click, refresh and scroll goes
 * to the presenter, and the presenter calls the view methods back to fill or change the screen. In
 * onViewCreated the view is first attached to the presenter, then the list and listeners are set
 * up, and only then is the buzz loaded. Comment changes go to the adapter. Deletions and statistic
 * changes are passed on to an optional gallery communicator. The window's soft-input mode is
 * changed while the view exists and restored when it is destroyed.
 */
package com.alvevel.ui.screens.buzzdetail.view

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GestureDetectorCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.base.actionBar.AppActionBarController
import com.base.fragments.TrackingBlockUserFragment
import com.base.utils.DialogUtil
import com.base.utils.ImageUtil
import com.base.utils.Utilities
import com.base.views.MarginItemDecoration
import com.google.android.material.appbar.AppBarLayout
import com.alvevel.R
import com.alvevel.customview.OnRecyclerViewScrollListener
import com.alvevel.interfaces.ActionBarActionHandle
import com.alvevel.interfaces.AppActionBarLayout
import com.alvevel.ui.actionbars.ActionBarBuzzDetailController
import com.alvevel.ui.screens.backstage.models.Image
import com.alvevel.ui.screens.backstage.passiveView.BackstageManagementAlvevelFragment
import com.alvevel.ui.screens.buypoint.presenter.BuyPointUtils
import com.alvevel.ui.screens.buzz.model.BuzzListCommentItem
import com.alvevel.ui.screens.buzz.model.SubComment
import com.alvevel.ui.screens.buzz.view.IBuzzGalleryCommunicator
import com.alvevel.ui.screens.buzzdetail.presenter.BuzzDetailPresenter
import com.alvevel.ui.screens.buzzdetail.presenter.IBuzzDetailPresenter
import com.alvevel.ui.screens.detailpicture.presenter.DetailPicturePresenter.Companion.PICTURE_TYPE
import com.alvevel.ui.screens.detailpicture.view.DetailPictureAlvevelFragment
import com.alvevel.ui.screens.user.profile.view.UserProfileAlvevelFragment
import kotlinx.android.synthetic.main.fragment_buzz_detail.*
import java.text.MessageFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Also acts as the action bar layout and its action handler, so back presses and the delete action
 * reach the presenter through this class.
 */
class BuzzDetailFragment : TrackingBlockUserFragment(), IBuzzDetailView, AppActionBarLayout,
    ActionBarActionHandle {

    /**
     * Set in onCreate and read through getPresenter(), which the rest of the class uses as
     * `presenter`.
     */
    private lateinit var buzzDetailPresenter: IBuzzDetailPresenter
    /**
     * Set from outside through setBuzzGalleryCommunicator. While it is null, gallery notifications
     * are skipped.
     */
    private var buzzGalleryCommunicator: IBuzzGalleryCommunicator? = null
    /**
     * Created in initViews, which runs before loadBuzzDetail, so it is set before any presenter
     * result that uses it.
     */
    private lateinit var commentAdapter: CommentAdapter
    /**
     * The dialog shown last for each kind is kept so a new request can dismiss it first, which
     * leaves at most one of each on screen.
     */
    private var deleteBuzzDialog: AlertDialog? = null
    private var notEnoughPointDialog: AlertDialog? = null
    /**
     * Holds the activity's soft-input mode from before initViews changed it, so onDestroyView can
     * put it back.
     */
    private var previousSoftInputMode: Int = 0

    private val controller = ActionBarBuzzDetailController(this)

    /**
     * With no arguments or no stored id this becomes an empty string.
     */
    private val buzzId by lazy {
        arguments?.getString(EXTRA_BUZZ_ID, "").orEmpty()
    }
    /**
     * Falls back to TIMELINE when the argument is missing or is not a PICTURE_TYPE.
     */
    private val imageType by lazy {
        (arguments?.getSerializable(EXTRA_IMAGE_TYPE) as? PICTURE_TYPE) ?: PICTURE_TYPE.TIMELINE
    }
    /**
     * Holds the image list given to newInstance, which is stored only when one of its images
     * belongs to this buzz and is otherwise empty.
     */
    internal val listImage by lazy {
        arguments?.getParcelableArrayList<Image>(EXTRA_IMAGES) ?: arrayListOf()
    }

    /**
     * Splits touches on the buzz image into a confirmed single tap (opens the images) and a double
     * tap (sent to the presenter as a double-tap action).
     */
    private val imageBuzzTouchDetector by lazy {
        GestureDetectorCompat(activity, object : GestureDetector.SimpleOnGestureListener() {
            // Fires only after the double-tap timeout ends without a second tap, so a double tap
            // never also counts as a single tap.
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                presenter.onBuzzImageClicked(listImage)
                return true
            }

            override fun onDoubleTap(e: MotionEvent): Boolean {
                presenter.onBuzzImageDoubleTap()
                return true
            }

            // Returning true from onDown keeps the detector receiving the rest of the gesture;
            // without it no tap would be detected.
            override fun onDown(e: MotionEvent): Boolean {
                return true
            }
        })
    }

    private val commentScrollListener = OnCommentScrollListener()
    /**
     * Shared by the app bar offset listener and the caption touch listener. While a caption drag
     * is in progress it is false, so app bar movement does not change the refresh state or the
     * motion progress.
     */
    private var isOnOffsetChangedListenerActivated = true
    override fun getPresenter() = buzzDetailPresenter as IBuzzDetailPresenter
    override fun getActionBarController() = controller as AppActionBarController
    /**
     * Tells the presenter the user is going back to the gallery and also pops this page itself.
     * actionBack only tells the presenter.
     */
    override fun doBack(): Boolean {
        presenter.onBackToGallery()
        navigationManager?.goBack()
        return false
    }

    override fun actionBack(): Boolean {
        presenter.onBackToGallery()
        return false
    }

    override fun setTitle(): String {
        return getString(R.string.buzz_responses)
    }

    override fun doAction(actionCode: Int) {
        when (actionCode) {
            // delete buzz action from the action bar
            8 -> presenter.onDeleteBuzzClicked()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter is built with the base fragment's api, and its saved state is given back
        // here. onSaveInstanceState writes that state.
        buzzDetailPresenter = BuzzDetailPresenter(api)
        presenter.onCreate(savedInstanceState)
    }

    override fun showRefreshing(isRefreshing: Boolean) {
        refreshLayout.isRefreshing = isRefreshing
    }

    override fun updateBuzzImage(imgUrl: String, gender: Int) {
        ImageUtil.loadBuzzImage(imgUrl, gender, ivBuzzImage)
    }

    /**
     * The comment icon is activated only when there is at least one comment; the like icon follows
     * isLiked.
     */
    override fun updateStatistic(commentNumber: Int, likeNumber: Int, isLiked: Boolean) {
        tvCommentCount.text = commentNumber.toString()
        ivComment.isActivated = commentNumber != 0
        tvLikeCount.text = likeNumber.toString()
        ivLikeStatus.isActivated = isLiked
    }

    override fun updateComments(comments: List<BuzzListCommentItem>) {
        commentAdapter.updateComments(comments)
    }

    override fun addComments(comments: List<BuzzListCommentItem>) {
        commentAdapter.addComments(comments)
    }

    override fun addOlderSubComments(commentId: String, subComments: List<SubComment>) {
        commentAdapter.addOlderSubComments(commentId, subComments)
    }

    override fun removeComment(commentId: String) {
        commentAdapter.removeComment(commentId)
    }

    override fun removeSubComment(commentId: String, subCommentId: String) {
        commentAdapter.removeSubComment(commentId, subCommentId)
    }

    override fun showErrorDialog(code: Int) {
        DialogUtil.showAlert(activity, R.string.common_error, code)
    }

    override fun showDialogConfirmDeleteComment(buzzId: String, commentId: String) {
        DialogUtil.showAlertDialog(activity, "",
                getString(R.string.timeline_delete_comment),
                getString(R.string.common_yes),
                DialogInterface.OnClickListener { _, _ ->
                    presenter.onDeleteCommentConfirmed(buzzId, commentId)
                }, getString(R.string.common_cancel))
    }

    override fun showDialogConfirmDeleteSubComment(buzzId: String, commentId: String, subCommentId: String) {
        DialogUtil.showAlertDialog(context!!, "",
                getString(R.string.confirm_delete_reply),
                getString(R.string.common_yes),
                DialogInterface.OnClickListener { _, _ ->
                    presenter.onDeleteSubCommentConfirmed(buzzId, commentId, subCommentId)
                }, getString(R.string.common_cancel))
    }

    override fun clearCommentBox() {
        edtComment.text.clear()
    }

    override fun hideSoftKeyboard() {
        Utilities.hideSoftKeyboard(activity)
    }

    override fun showDialogConnectError() {
        DialogUtil.showAlertDialog(activity, getString(R.string.common_error),
                getString(R.string.msg_common_error_connect_to_server))
    }

    override fun showDialogNotEnoughPoint(packagePoint: Int) {
        // A dialog from an earlier call that is still showing is closed first.
        if (notEnoughPointDialog != null && notEnoughPointDialog?.isShowing == true) {
            notEnoughPointDialog?.dismiss()
        }

        // The confirm button passes packagePoint back to the presenter, which can then lead to
        // showDialogBuyPoint.
        notEnoughPointDialog = DialogUtil.showAlertDialog(activity,
                getString(R.string.not_enough_point),
                getString(R.string.not_enough_point_msg_not_pay_point),
                getString(R.string.not_enough_point_transfer),
                DialogInterface.OnClickListener { _, _ ->
                    presenter.onShowDialogBuyPointConfirmed(packagePoint)
                }, getString(R.string.not_enough_point_later), null, true)
    }

    override fun showDialogBuyPoint(packagePoint: Int) {
        BuyPointUtils.showDialog(this, packagePoint)
    }

    override fun addNewSubComment(commentId: String, subComment: SubComment) {
        // The lambda runs after the adapter has added the reply. It looks up the reply's row by id
        // and scrolls there, if the row is found.
        commentAdapter.addNewSubComment(commentId, subComment) {
            val subCommentId = subComment.subCommentId ?: ""
            val position = commentAdapter.getPositionById(subCommentId)

            smoothScrollToPosition(position)
        }
    }

    /**
     * buzzTime must be a 14-digit yyyyMMddHHmmss string. Any parse failure, including a null
     * result that fails the cast, falls back to the plain responses title.
     */
    override fun updateTitle(buzzTime: String) {
        var title: String
        try {
            val formatter = SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
            val date = formatter.parse(buzzTime)
            val cal = Calendar.getInstance()
            cal.time = date as Date

            // Calendar.MONTH is zero-based, so March reads as 2 and the +1 shows 3.
            title = getString(R.string.buzz_detail_title_format,
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH) + 1,
                    cal.get(Calendar.DAY_OF_MONTH))

        } catch (e: Exception) {
            title = getString(R.string.buzz_responses)
        }

        controller.setTitle(title)
    }

    override fun enableCommentBox() {
        // The blocker view covers the input row; hiding it lets the user type and send, and
        // showing it blocks input.
        viewInputCommentBlocker.visibility = View.GONE
    }

    override fun disableCommentBox() {
        viewInputCommentBlocker.visibility = View.VISIBLE
    }

    override fun addNewComment(newComment: BuzzListCommentItem) {
        commentAdapter.addNewComment(newComment) {
            val cmtId = newComment.cmt_id ?: ""

            val position = commentAdapter.getPositionById(cmtId)

            smoothScrollToPosition(position)
        }
    }

    override fun hideCaptionBlocking() {
        viewCaptionBlocking.visibility = View.GONE
    }

    override fun showCaptionBlocking() {
        viewCaptionBlocking.visibility = View.VISIBLE
    }

    /**
     * Rows that are not found (NO_POSITION, -1) are skipped. The scroll waits SCROLL_DELAY ms so
     * the adapter's change is laid out first, and rvComment is read again with ?. because the view
     * may be gone when the delayed action runs.
     */
    private fun smoothScrollToPosition(position: Int) {
        if (position != RecyclerView.NO_POSITION) {
            rvComment.postDelayed({
                rvComment?.smoothScrollToPosition(position)
            }, SCROLL_DELAY)
        }
    }

    override fun updateBuzzUsername(userName: String) {
        tvUsername.text = userName
    }

    override fun updateBuzzContent(caption: String) {
        tvBuzzContent.text = caption
    }

    override fun showBuzzContent() {
        scrollBuzzContent.visibility = View.VISIBLE
    }

    override fun hideBuzzContent() {
        scrollBuzzContent.visibility = View.GONE
    }

    /**
     * The target fragment with RELOAD_LIST_IMAGE_AFTER_DELETE lets the picture screen report back
     * through onActivityResult.
     */
    override fun goToDetailPictureScreen(userId: String, image: Image, canInteractive: Boolean) {
        val detailFragment = DetailPictureAlvevelFragment.newInstance(imageType, image, userId, canInteractive)
        detailFragment.setTargetFragment(this, RELOAD_LIST_IMAGE_AFTER_DELETE)
        navigationManager?.showPage(detailFragment)
    }

    /**
     * Opens the picture screen at imgPosition and passes a new ArrayList copy of listImage.
     */
    override fun goToDetailPictureScreen(userId: String, imgPosition: Int, listImage: List<Image>, canInteractive: Boolean) {
        val detailFragment = DetailPictureAlvevelFragment.newInstance(imageType, imgPosition, ArrayList(listImage), userId, canInteractive)
        detailFragment.setTargetFragment(this, RELOAD_LIST_IMAGE_AFTER_DELETE)
        navigationManager?.showPage(detailFragment)
    }

    override fun goToUserProfile(userId: String) {
        navigationManager?.showPage(UserProfileAlvevelFragment.newInstance(userId))
    }

    override fun showSoftKeyboard() {
        edtComment.requestFocus()
        Utilities.showDelayKeyboard(edtComment, SHOW_KEYBOARD_DELAY)
    }

    override fun updateCommentFreeHint() {
        edtComment.hint = getString(R.string.timeline_comment_hint)
    }

    /**
     * MessageFormat puts point into the string's placeholder, with locale grouping, so 1000 can
     * show as "1,000".
     */
    override fun updateCommentCostHint(point: Int) {
        edtComment.hint = MessageFormat.format(getString(R.string.timeline_comment_point_hint), point)
    }

    override fun updateSubCommentHint() {
        edtComment.hint = getString(R.string.timeline_reply_point_hint)
    }

    override fun showDeleteButton(isShown: Boolean) {
        if (isShown) {
            controller.showDeleteBuzzButton()
        } else {
            controller.hideDeleteBuzzButton()
        }
    }

    override fun showDialogConfirmDeleteBuzz(buzzId: String) {
        // Same single-dialog handling as the not-enough-point dialog. The buzz id is carried into
        // the confirm callback.
        if (deleteBuzzDialog != null && deleteBuzzDialog?.isShowing == true) {
            deleteBuzzDialog?.dismiss()
        }

        deleteBuzzDialog = DialogUtil.showAlertDialog(activity, null,
                getString(R.string.timeline_delete_buzz),
                getString(R.string.common_yes),
                DialogInterface.OnClickListener { _, _ ->
                    presenter.onDeleteBuzzConfirmed(buzzId)
                }, getString(R.string.common_cancel),
                null, null, true)
    }

    override fun notifyGalleryBuzzDeleted(buzzId: String) {
        buzzGalleryCommunicator?.onBuzzDeleted(buzzId)
    }

    override fun goBack() {
        navigationManager?.goBack()
    }

    override fun notifyGalleryStatisticChanged(buzzId: String, commentNumber: Int, likeNumber: Int, likeState: Int) {
        buzzGalleryCommunicator?.onBuzzStatisticUpdate(buzzId, commentNumber, likeNumber, likeState)
    }

    /**
     * Pressing OK leaves the screen, because the buzz no longer exists.
     */
    override fun showDialogBuzzDeleted() {
        DialogUtil.showAlertDialog(activity, null,
                getString(R.string.buzz_deleted),
                getString(R.string.common_ok),
                DialogInterface.OnClickListener { _, _ ->
                    navigationManager?.goBack()
                }, null, null, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Attaches the view to the presenter before the widgets are set up and before the buzz is
        // loaded.
        presenter.initPassiveView(this)
        initViews()
        initActions()

        presenter.loadBuzzDetail(buzzId)
    }

    private fun initViews() {
        // ADJUST_RESIZE resizes the window when the keyboard opens, so the comment input stays
        // visible. The old mode is saved first.
        previousSoftInputMode = activity!!.window.attributes.softInputMode
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        val resource = rvComment.resources
        // The margin decoration is added only when none is present, so setting up again does not
        // double the spacing.
        if (rvComment.itemDecorationCount == 0) {
            val margin = resource.getDimensionPixelSize(R.dimen.common_size_5dp)
            rvComment.addItemDecoration(MarginItemDecoration(0, margin, 0, margin))
        }
        rvComment.layoutManager = LinearLayoutManager(rvComment.context)
        // The five callbacks, in order, handle a username tap, a reply tap, deleting a comment,
        // deleting a reply, and loading older replies. Each one forwards the item's ids (and the
        // timestamp for paging) to the presenter.
        commentAdapter = CommentAdapter(buzzId, { _, user ->
            presenter.onCommentUsernameClicked(user.first, user.second)
        }, { _, item ->
            presenter.onReplyCommentClicked(item.id)
        }, { _, item ->
            presenter.onDeleteCommentClick(item.buzzId, item.id)
        }, { _, item ->
            presenter.onDeleteSubCommentClick(item.buzzId, item.commentId, item.id)
        }, { _, item ->
            presenter.loadMoreSubComment(item.buzzId, item.commentId, item.timeStamp)
        })
        rvComment.adapter = commentAdapter
    }

    private fun initActions() {
        // Pull-to-refresh reloads the whole buzz with the same id used at start.
        refreshLayout.setOnRefreshListener {
            presenter.loadBuzzDetail(buzzId)
        }

        ivBuzzImage.setOnTouchListener { _, event ->
            imageBuzzTouchDetector.onTouchEvent(event)
        }
        tvUsername.setOnClickListener {
            presenter.onUsernameClicked()
        }
        ivComment.setOnClickListener {
            presenter.onCommentClicked()
        }
        ivLikeStatus.setOnClickListener {
            presenter.onLikeClicked()
        }
        // Every editor action is consumed by returning true, but only IME_ACTION_SEND sends the
        // typed text.
        edtComment.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                presenter.onSendComment(v.text.toString(), v.context)
            }
            true
        }
        btnSendComment.setOnClickListener {
            presenter.onSendComment(edtComment.text.toString(), it.context)
        }

        rvComment.addOnScrollListener(commentScrollListener)

        // Pull-to-refresh is allowed only when the app bar is fully expanded (offset 0). The
        // motion progress follows the collapse fraction: an offset of -150 with a scroll range of
        // 300 gives 0.5.
        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            if (isOnOffsetChangedListenerActivated) {
                refreshLayout.isEnabled = verticalOffset == 0
                motionLayout.progress = Math.abs(verticalOffset) / appBarLayout.totalScrollRange.toFloat()
            }
        })

        // Lets the caption scroll inside the collapsing header without the refresh layout or app
        // bar taking over its drag.
        scrollBuzzContent.setOnTouchListener(object : View.OnTouchListener {
            var previousState = false

            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // A caption that cannot scroll either way is left alone and the shared flags stay
                // untouched.
                if (!scrollBuzzContent.canScrollVertically(-1) && !scrollBuzzContent.canScrollVertically(1)) {
                    return false
                }
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Saves the refresh state so ACTION_UP or ACTION_CANCEL can restore it,
                        // then stops parents from intercepting the drag.
                        previousState = refreshLayout.isEnabled
                        refreshLayout.isEnabled = false
                        isOnOffsetChangedListenerActivated = false
                        scrollBuzzContent.requestDisallowInterceptTouchEvent(true)
                    }

                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        refreshLayout.isEnabled = previousState
                        isOnOffsetChangedListenerActivated = true
                        scrollBuzzContent.requestDisallowInterceptTouchEvent(false)
                    }
                }
                // Always returns false so the scroll view still handles the event itself.
                return false
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Puts back the soft-input mode saved in initViews before the presenter is told the view
        // is gone.
        activity!!.window.setSoftInputMode(previousSoftInputMode)

        presenter.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()

        presenter.onDestroy()
    }

    fun setBuzzGalleryCommunicator(communicator: IBuzzGalleryCommunicator) {
        this.buzzGalleryCommunicator = communicator
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Acts only on results from the picture screen opened by this fragment. A missing intent
        // or extra counts as false.
        if (requestCode == RELOAD_LIST_IMAGE_AFTER_DELETE && resultCode == Activity.RESULT_OK) {
            val isNeedRefreshed = data?.getBooleanExtra(BackstageManagementAlvevelFragment.RELOAD_LIST_IMAGE, false)
                    ?: false

            if (isNeedRefreshed) {
                // When images changed, the gallery is asked to refresh and this screen closes.
                buzzGalleryCommunicator?.onNeedRefresh()

                goBack()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        presenter.onSavedInstanceState(outState)
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_buzz_detail
    }

    override fun handleBlockUserWhenRecieverFrBroadcast(userId: String, isBlockUser: Boolean) {

    }

    companion object {
        private const val EXTRA_BUZZ_ID = "BuzzDetailFragment.buzz_id"
        private const val EXTRA_IMAGE_TYPE = "BuzzDetailFragment.image_type"
        private const val EXTRA_IMAGES = "BuzzDetailFragment.images"

        /**
         * Request code sent with setTargetFragment and checked in onActivityResult.
         */
        private const val RELOAD_LIST_IMAGE_AFTER_DELETE = 1003

        /**
         * Delay in milliseconds passed to postDelayed before scrolling to a new comment.
         */
        private const val SCROLL_DELAY = 100L
        private const val SHOW_KEYBOARD_DELAY = 100L

        /**
         * The image list is kept only if some image's buzzId matches buzzId; otherwise an empty
         * list is stored, and listImage reads it back as empty.
         */
        fun newInstance(buzzId: String, images: List<Image> = emptyList(), type: PICTURE_TYPE = PICTURE_TYPE.TIMELINE): BuzzDetailFragment {
            val fragment = BuzzDetailFragment()

            val arguments = Bundle()
            arguments.putSerializable(EXTRA_IMAGE_TYPE, type)
            arguments.putString(EXTRA_BUZZ_ID, buzzId)
            val imgIndex = images.indexOfFirst { it.buzzId == buzzId }
            arguments.putParcelableArrayList(EXTRA_IMAGES, if (imgIndex != -1) ArrayList(images) else arrayListOf())

            fragment.arguments = arguments

            return fragment
        }
    }

    /**
     * Forwards only downward scrolls made by the user, with the adapter's comment count and the
     * visible range, so the presenter can decide whether to load more comments.
     */
    inner class OnCommentScrollListener : OnRecyclerViewScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int, firstVisibleItemPosition: Int, lastVisibleItemPosition: Int, totalItemCount: Int, fromUser: Boolean) {
            if (dy > 0 && fromUser) {
                presenter.onCommentScroll(buzzId, commentAdapter.commentCount, firstVisibleItemPosition, lastVisibleItemPosition, totalItemCount)
            }
        }
    }
}
