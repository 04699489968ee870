/*
 * Shows one buzz post with its comments and replies in a pull-to-refresh list, plus an input box
 * for new comments and replies. The fragment is a passive view. It forwards user events to an
 * IOldBuzzDetailPresenter: editor actions, likes, favorites, deletes, reports, image taps and
 * scrolling. The presenter calls back into the view's methods to fill or change the
 * BuzzDetailAdapter, toggle the loading spinner, show dialogs and navigate. The presenter is
 * created and given its bundle data in onCreate, then bound to this view in onViewCreated before
 * the first load. The adapter and list exist only from onViewCreated onward. The soft-input mode
 * set while typing is reset to pan in onDestroyView.
 */
package com.alvevel.ui.screens.oldbuzz.details

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.base.actionBar.AppActionBarController
import com.base.fragments.BaseAppFragment
import com.base.fragments.TrackingBlockUserFragment
import com.base.utils.DialogUtil
import com.base.utils.Utilities
import com.base.views.pullrefreshview.AppPullRefreshLayout
import com.base.views.pullrefreshview.OnAppScrollListener
import com.alvevel.AddFlagsSecureRecord
import com.alvevel.NavigationHelper
import com.alvevel.R
import com.alvevel.interfaces.ActionBarActionHandle
import com.alvevel.interfaces.AppActionBarLayout
import com.alvevel.ui.actionbars.ActionBarOnlyBackController
import com.alvevel.ui.screens.backstage.models.Image
import com.alvevel.ui.screens.backstage.passiveView.BackstageManagementAlvevelFragment
import com.alvevel.ui.screens.buypoint.presenter.BuyPointUtils
import com.alvevel.ui.screens.buzz.model.BuzzDetailResponse
import com.alvevel.ui.screens.buzz.model.BuzzListCommentItem
import com.alvevel.ui.screens.buzz.model.SubComment
import com.alvevel.ui.screens.detailpicture.presenter.DetailPicturePresenter
import com.alvevel.ui.screens.detailpicture.view.DetailPictureAlvevelFragment
import com.alvevel.ui.screens.main.passiView.MainAlvevelActivity
import com.alvevel.ui.screens.oldbuzz.OnBuzzDetailListener
import com.alvevel.ui.screens.oldbuzz.model.objectholder.OldBuzzContentImage
import com.alvevel.ui.screens.oldbuzz.presenter.IOldBuzzDetailPresenter
import com.alvevel.ui.screens.oldbuzz.presenter.OldBuzzDetailPresenter
import com.alvevel.ui.screens.oldbuzz.view.IOldBuzzDetailView
import com.alvevel.ui.screens.send.gift.view.GiftAlvevelFragment
import com.alvevel.ui.screens.user.profile.view.UserProfileAlvevelFragment

import java.util.ArrayList

/**
 * Implements the adapter, edit text, scroll and action bar listener interfaces itself, so every
 * callback from the list rows, the input box and the pull-refresh layout lands in this one object
 * and is passed on to the presenter.
 */
class OldBuzzDetailAlvevelFragment : TrackingBlockUserFragment(), IOldBuzzDetailView,
    OnBuzzDetailListener, View.OnClickListener, TextView.OnEditorActionListener, OnAppScrollListener,
    AppActionBarLayout, ActionBarActionHandle {

    /**
     * Assigned only in onViewCreated, so any presenter callback that touches the adapter before
     * that point throws UninitializedPropertyAccessException.
     */
    private lateinit var adapter: BuzzDetailAdapter
    /**
     * Created in onCreate and returned by getPresenter, so it exists before any view callback can
     * reach it.
     */
    private lateinit var buzzDetailPresenter: IOldBuzzDetailPresenter
    /**
     * Kept so showDialogNotEnoghtMoney can tell whether its previous dialog is still on screen and
     * avoid stacking a second one.
     */
    private var mNotEnoughPointDialog: AlertDialog? = null

    private val controller = ActionBarOnlyBackController(this)

    override fun getActionBarController(): AppActionBarController {
        return controller
    }

    /**
     * Navigates back itself through the navigation manager, skipping silently when that manager is
     * null, and returns false.
     */
    override fun doBack(): Boolean {
        navigationManager?.goBack()
        return false
    }

    override fun doAction(actionCode: Int) {
    }

    override fun setTitle(): String {
        return getString(R.string.buzz_responses)
    }

    override fun getPresenter(): IOldBuzzDetailPresenter {
        return buzzDetailPresenter
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_old_buzz_detail
    }

    /**
     * Saved state wins over arguments. After recreation the presenter restores whatever its
     * onSavedInstanceState wrote. On first creation it reads the newInstance bundle (BUZZ_ID,
     * COMMENT_ID, IS_ENABLE_VIEW). With neither, the presenter receives no bundle at all.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        buzzDetailPresenter = OldBuzzDetailPresenter(api)

        if (savedInstanceState != null) {
            presenter.getDataFromBundle(savedInstanceState)
        } else if (arguments != null) {
            // get data from arguments
            arguments?.let {
                presenter.getDataFromBundle(it)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Binds this view to the presenter before the adapter is built and before onLoadBuzzDetail
        // starts the first load.
        presenter.initPassiveView(this)

        requireView().findViewById<AppPullRefreshLayout>(R.id.buzzDetailList)
            .setLayoutManager(LinearLayoutManager(context))
        // The full display width in pixels becomes the adapter's image size, so a 1080 px wide
        // screen gives images sized from 1080.
        val metrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(metrics)
        val screenWidth = metrics.widthPixels
        // The same isEnableView flag is later handed to DetailPictureAlvevelFragment, so both
        // screens share one enabled or disabled mode.
        adapter = BuzzDetailAdapter(this, presenter.isEnableView())
        adapter.setImageSize(screenWidth)

        requireView().findViewById<AppPullRefreshLayout>(R.id.buzzDetailList)
            .setAdapter(adapter)
        // The first load is requested only after the adapter is attached, so addData has a list to
        // fill.
        presenter.onLoadBuzzDetail()
        requireView().findViewById<AppPullRefreshLayout>(R.id.buzzDetailList).setOnAppScrollListener(this)
        // Pull-to-refresh is routed to presenter.refreshList; the spinner is switched by
        // showLoadingView and hiddenLoadingView.
        requireView().findViewById<AppPullRefreshLayout>(R.id.buzzDetailList).setOnAppRefresh { presenter.refreshList() }

        registerListener()
        presenter.onViewCreated(view, savedInstanceState)
    }

    private fun registerListener() {
        requireView().findViewById<EditText>(R.id.buzzDetailInputComment).setOnEditorActionListener(this)
    }

    override fun onClick(v: View?) {}

    override fun setHintInputComment(hint: String) {
        requireView().findViewById<EditText>(R.id.buzzDetailInputComment).hint = hint
    }

    override fun disableInputComment() {
        requireView().findViewById<EditText>(R.id.buzzDetailInputComment).isEnabled = false
    }

    /**
     * The whole current text and the actionId go to the presenter, which decides whether to send.
     * Returning true consumes every editor action, including those the presenter ignores.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        presenter.onEditorAction(v!!.text.toString(), actionId, event, activity)
        return true
    }

    /**
     * Clearing first makes each detail load replace the list rather than append to it, which is
     * why reloads after adding or deleting comments do not duplicate rows.
     */
    override fun addData(buzzDetailResponse: BuzzDetailResponse) {
        adapter.clear()
        adapter.updateData(buzzDetailResponse)
    }

    override fun goToDetailProfile(userId: String) {
        userId?.let {
            navigationManager?.showPage(UserProfileAlvevelFragment.newInstance(it))
        }
    }

    /**
     * isFavorite is the current state, so a tap on an existing favorite removes it and any other
     * tap adds it.
     */
    override fun onFavorite(isFavorite: Boolean) {
        if (isFavorite) {
            presenter.removeFavorite()
        } else {
            presenter.addFavorite()
        }
    }

    /**
     * On confirmation the row is removed from the adapter at once, before the presenter's delete
     * request, so position must be the row's adapter index.
     */
    override fun onDeleteComment(commentId: String, position: Int) {
        DialogUtil.showAlertDialog(
            requireContext(), "",
            getString(R.string.timeline_delete_comment),
            getString(R.string.common_yes), { _, _ ->
                adapter.removeItem(position)
                presenter.onDeleteComment(commentId)
            },
            getString(R.string.common_cancel)
        )
    }

    /**
     * Unlike onDeleteComment, the adapter is left untouched here; the reply row disappears only
     * when removeSubComment is called back with the position.
     */
    override fun onDeleteSubComment(
        commentId: String,
        subCommentId: String,
        position: Int
    ) {
        DialogUtil.showAlertDialog(
            requireContext(),
            "",
            getString(R.string.confirm_delete_reply),
            getString(R.string.common_yes),
            { _, _ -> presenter.onDeleteSubComment(commentId!!, subCommentId!!, position) },
            getString(R.string.common_cancel)
        )
    }

    override fun onDeleteBuzz() {
        DialogUtil.showAlertDialog(
            requireContext(),
            "",
            getString(R.string.timeline_delete_buzz),
            getString(R.string.common_yes),
            { _, _ -> presenter.onDeleteBuzz() },
            getString(R.string.common_cancel)
        )
    }

    override fun onLikeBuzz(likeNumber: Int) {
        adapter.onLikeBuzz(likeNumber)
    }

    override fun onUnlikeBuzz(number: Int) {
        adapter.onUnlikeBuzz(number)
    }

    /**
     * Stores which comment the next submitted text replies to, then raises the keyboard after a
     * 100 ms delay.
     */
    override fun onReply(commentId: String) {
        presenter.setCommentId(commentId)
        Utilities.showDelayKeyboard(requireView().findViewById(R.id.buzzDetailInputComment), 100)
    }

    /**
     * Informational only: no buttons or handlers are passed, so the dialog just shows the title
     * and the user name in the message.
     */
    override fun dialogRemoveFavorite(userName: String) {
        DialogUtil.showAlertDialog(
            requireContext(),
            getString(R.string.profile_remove_from_favorites_title),
            String.format(
                getString(R.string.profile_remove_from_favorites_message),
                userName
            )
        ).show()
    }

    /**
     * Confirming does not add the favorite directly but opens the gift screen for that user;
     * cancel only dismisses.
     */
    override fun dialogAddFavorite(userId: String, userName: String) {
        DialogUtil.showAlertDialog(
            requireContext(),
            getString(R.string.profile_add_to_favorites_title),
            String.format(getString(R.string.profile_add_to_favorites_message), userName),
            getString(R.string.common_yes),
            { _: DialogInterface?, _: Int ->
                showGiftFragment(userId, userName)
            },
            getString(R.string.common_cancel),
            DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
                dialog.dismiss()
            }
        )
    }

    private fun showGiftFragment(toUserId: String, toUserName: String) {
        val fragment: Fragment = GiftAlvevelFragment.newInstance(
            toUserId,
            toUserName, true, ""
        )
        navigationManager?.showPage(fragment)
    }

    override fun goBack() {
        navigationManager?.goBack()
    }

    override fun showErrorDialog(code: Int) {
        DialogUtil.showAlert(activity, R.string.common_error, code)
    }

    /**
     * The buy-point dialog is attached to whichever page is currently active in the navigation
     * manager, not necessarily this fragment.
     */
    override fun openDialogBuyPoint(currentTypeAction: Int) {
        BuyPointUtils.showDialog(
            navigationManager?.activePage as BaseAppFragment,
            currentTypeAction
        )
    }

    /**
     * Called after a comment is sent: empties the input box and hides the keyboard.
     */
    override fun actionComment() {
        requireView().findViewById<EditText>(R.id.buzzDetailInputComment).setText("")
        Utilities.hideSoftKeyboard(requireContext())
    }

    /**
     * The comment is inserted locally and then the full detail is reloaded, and that reload clears
     * and refills the adapter via addData.
     */
    override fun addNewComment(comment: BuzzListCommentItem, numberComment: Int) {
        adapter.addComment(comment, numberComment)
        adapter.notifyDataSetChanged()
        presenter.onLoadBuzzDetail()
    }

    override fun addNewSubComment(subComment: SubComment, commentId: String) {
        adapter.addSubComment(subComment, commentId)
    }

    /**
     * Does not edit the adapter; a full reload brings the list and counts back in line with the
     * server.
     */
    override fun onDeleteComment(numberComment: Int) {
        presenter.onLoadBuzzDetail()
    }

    override fun onImageClick(item: OldBuzzContentImage) {
        presenter.onImageClick(item)
    }

    override fun goToDetailPictureScreen(
        imageType: DetailPicturePresenter.Companion.PICTURE_TYPE, position: Int,
        images: ArrayList<Image>,
        userId: String
    ) {
        val fragment: Fragment = DetailPictureAlvevelFragment.newInstance(
            imageType,
            position,
            images,
            userId,
            presenter.isEnableView()
        )
        // Registers this fragment as target with RELOAD_LIST_IMAGE_AFTER_DELETE so the picture
        // screen's result arrives in onActivityResult below.
        fragment.setTargetFragment(this, RELOAD_LIST_IMAGE_AFTER_DELETE)
        navigationManager?.showPage(fragment)
    }

    override fun onScroll(
        recyclerView: RecyclerView,
        firstVisibleItem: Int,
        lastVisibleItem: Int,
        totalItemCount: Int
    ) {
        // Passes the last visible row, the layout's total and the adapter's own count; the
        // presenter decides from these whether to fetch the next page.
        presenter.loadMore(api, lastVisibleItem, totalItemCount, adapter.itemCount)

    }

    override fun onTop(recyclerView: RecyclerView) {
    }

    override fun onBottom(recyclerView: RecyclerView) {
    }

    override fun onScrollerTopFling() {
    }

    override fun onScollerBottomFling() {
    }

    override fun addMoreComment(data: ArrayList<BuzzListCommentItem>) {
        adapter.addMoreComment(data)
    }

    override fun showLoadingView() {
        requireView().findViewById<AppPullRefreshLayout>(R.id.buzzDetailList).setRefreshing(true)
    }

    override fun hiddenLoadingView() {
        requireView().findViewById<AppPullRefreshLayout>(R.id.buzzDetailList).setRefreshing(false)
    }

    /**
     * Switches the window to ADJUST_RESIZE so the layout shrinks above the keyboard while typing;
     * hideKeyBoard and onDestroyView put it back to ADJUST_PAN.
     */
    override fun showKeyBoard() {
        requireView().findViewById<EditText>(R.id.buzzDetailInputComment).requestFocus()
        Utilities.showDelayKeyboard(requireView().findViewById(R.id.buzzDetailInputComment), 100)
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    override fun hideKeyBoard() {
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        presenter.onSavedInstanceState(outState)
    }

    /**
     * The soft-input mode belongs to the activity window, so it is reset here to keep
     * ADJUST_RESIZE from carrying over to the next screen.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        presenter.onDestroy()
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        Utilities.hideSoftKeyboard(activity)
    }

    override fun onReport() {
        presenter.onReport()
    }

    override fun showDialogReport(type: Int) {
        val items: Array<String?>?
        val title: String
        // Type 0 lists user report reasons and type 1 content reasons. Any other type yields null
        // items and an empty title, giving a dialog with no choices.
        when (type) {
            0 -> {
                items =
                    this.resources.getStringArray(R.array.report_user_type)
                title =
                    this.resources.getString(R.string.dialog_confirm_report_user_title)
            }
            1 -> {
                items =
                    this.resources.getStringArray(R.array.report_content_type)
                title =
                    this.resources.getString(R.string.dialog_confirm_report_pictuer_title)
            }
            else -> {
                items = null
                title = ""
            }
        }

        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(title)
        // The tapped item's index in the chosen string array is what the presenter receives as the
        // report reason.
        builder.setItems(items) { dialog, item ->
            buzzDetailPresenter.sendReportRequest(item)
        }
        val dialogReport = builder.create()
        AddFlagsSecureRecord.checkAccountGeneralIsLogin(dialogReport)
        dialogReport.show()
    }

    /**
     * The OK button leaves this screen once the report is acknowledged.
     */
    override fun showDialogReported(header: String, message: String) {
        DialogUtil.showAlertDialog(
            activity,
            header,
            message,
            getString(R.string.common_ok),
            { _, _ -> navigationManager?.goBack() })
    }

    override fun showDialogNotEnoghtMoney(currentTypeAction: Int) {
        // A new dialog is built only when none exists or the last one was dismissed, so repeated
        // calls while it is visible do nothing.
        if (mNotEnoughPointDialog == null || !mNotEnoughPointDialog!!.isShowing) {
            context?.let { ctx ->
                mNotEnoughPointDialog = DialogUtil.showAlertDialog(ctx,
                    getString(R.string.not_enough_point),
                    getString(R.string.not_enough_point_msg_not_pay_point),
                    getString(R.string.not_enough_point_transfer),
                    { _, _ ->
                        val activity: Activity? = this.activity
                        // Only inside MainAlvevelActivity: back is pressed first, then the buy-point
                        // dialog is opened from this fragment. In any other host the button does
                        // nothing.
                        if (activity is MainAlvevelActivity) {
                            (activity).onBackPressed()
                            BuyPointUtils.showDialog(this, currentTypeAction)
                        }
                    },
                    getString(R.string.not_enough_point_later), null, true
                )
            }
        }
    }

    override fun showDialogErrorConnect() {
        DialogUtil.showAlertDialog(
            activity,
            getString(R.string.common_error),
            getString(R.string.msg_common_error_connect_to_server)
        )
    }

    override fun onLike(buzzId: String, isLike: Int) {
        presenter.onLikeBuzz()
    }

    override fun onLoadMoreSubComment(
        commentId: String,
        skip: String,
        listSubComment: ArrayList<SubComment>
    ) {
        // The earliest reply time among the replies already loaded is passed as the cursor for
        // fetching older replies.
        presenter.loadMoreSubComment(api, commentId, smallest(listSubComment).time!!)
    }

    // Returns the sub comment with the earliest time
    private fun smallest(listSubComment: ArrayList<SubComment>): SubComment {
        // Starts from the first element, so an empty list throws IndexOutOfBoundsException, and
        // every time must be non-null or the !! throws.
        var min = listSubComment[0]
        for (comment in listSubComment) {
            // Strict comparison keeps the earlier element on ties; for times 30, 10, 20 the
            // minimum moves to the element with 10 and stays there.
            if (comment.time!! < min.time!!) {
                min = comment
            }
        }
        return min
    }

    override fun addSubComment(commentId: String, listSub: ArrayList<SubComment>) {
        adapter.addSubCommentFromArray(commentId, listSub)
    }

    override fun showDialogBuzzDeleted() {
        // The keyboard is hidden before the dialog appears, and OK navigates back because the buzz
        // no longer exists.
        Utilities.hideSoftKeyboard(activity)
        DialogUtil.showAlertDialog(
            activity,
            null,
            getString(R.string.buzz_deleted),
            getString(R.string.common_ok),
            { _, _ -> navigationManager?.goBack() },
            null,
            null,
            null,
            false
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK is ignored, including a cancelled picture screen.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            RELOAD_LIST_IMAGE_AFTER_DELETE -> {
                // When the picture screen reports that its image list should be reloaded, this
                // screen closes; a missing extra counts as false.
                if (data?.getBooleanExtra(
                        BackstageManagementAlvevelFragment.RELOAD_LIST_IMAGE,
                        false
                    )!!
                ) {
                    goBack()
                }
            }
        }
    }

    override fun handleBlockUserWhenRecieverFrBroadcast(userId: String, isBlockUser: Boolean) {
        // Only a block event, not an unblock, resets navigation, making NavigationHelper's top
        // fragment the new root.
        if (isBlockUser) {
            navigationManager?.changeRootPage(NavigationHelper.getTopFragment(), true)
        }
    }

    override fun removeSubComment(position: Int) {
        adapter.removeItem(position)
    }

    companion object {
        /**
         * Bundle keys written by newInstance; the same bundle reaches the presenter through
         * getDataFromBundle in onCreate.
         */
        const val BUZZ_ID = "buzz.id"
        const val COMMENT_ID = "comment.id"
        const val IS_ENABLE_VIEW = "is.enable.view"
        /**
         * Request code for DetailPictureAlvevelFragment results.
         */
        const val RELOAD_LIST_IMAGE_AFTER_DELETE = 1003

        /**
         * commentId defaults to an empty string and isEnableView to true, so callers with only a
         * buzz id get an enabled view.
         */
        fun newInstance(
            buzzId: String,
            commentId: String = "",
            isEnableView: Boolean = true
        ): OldBuzzDetailAlvevelFragment {
            val fragment = OldBuzzDetailAlvevelFragment()
            val arguments = Bundle()
            arguments.putString(BUZZ_ID, buzzId)
            arguments.putString(COMMENT_ID, commentId)
            arguments.putBoolean(IS_ENABLE_VIEW, isEnableView)
            fragment.arguments = arguments
            return fragment
        }
    }
}
