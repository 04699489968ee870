/*
 * Shows a pull-to-refresh list of buzz posts for one buzz type, taken from the fragment arguments.
 * Loading, paging, likes, favorites, comments and deletes are handed to OldBuzzContentPresenter,
 * which reports back through the IOldBuzzContentView callbacks that update OldBuzzAdapter. The
 * adapter sends item taps back here through OnActionBuzzListener. The presenter is created in
 * onCreate and attached in onViewCreated. The first page is requested in onActivityCreated and
 * again whenever the visibility hint changes. Opening a comment stores the target in the presenter
 * and shows the comment bar. Sending or tapping outside hides the bar, clears the input and
 * restores the pan soft-input mode.
 */
package com.alvevel.ui.screens.oldbuzz.view

import android.graphics.Rect
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.base.fragments.BaseAppFragment
import com.base.utils.DialogUtil
import com.base.utils.Utilities
import com.base.views.pullrefreshview.AppPullRefreshLayout
import com.base.views.pullrefreshview.OnAppScrollListener
import com.alvevel.R
import com.alvevel.customview.BottomBarTop
import com.alvevel.prefers.ReviewPrefs
import com.alvevel.ui.screens.backstage.models.Image
import com.alvevel.ui.screens.buypoint.presenter.BuyPointUtils
import com.alvevel.ui.screens.buzz.model.BuzzListCommentItem
import com.alvevel.ui.screens.buzz.model.BuzzListItem
import com.alvevel.ui.screens.detailpicture.presenter.DetailPicturePresenter
import com.alvevel.ui.screens.detailpicture.view.DetailPictureAlvevelFragment
import com.alvevel.ui.screens.oldbuzz.OldBuzzAdapter
import com.alvevel.ui.screens.oldbuzz.OnActionBuzzListener
import com.alvevel.ui.screens.oldbuzz.details.OldBuzzDetailAlvevelFragment
import com.alvevel.ui.screens.oldbuzz.presenter.IOldBuzzContentPresenter
import com.alvevel.ui.screens.oldbuzz.presenter.OldBuzzContentPresenter
import com.alvevel.ui.screens.send.gift.view.GiftAlvevelFragment
import com.alvevel.ui.screens.user.profile.view.UserProfileAlvevelFragment

class OldBuzzContentAlvevelFragment : BaseAppFragment(),
    OnAppScrollListener,
    OnActionBuzzListener,
    TextView.OnEditorActionListener,
    IOldBuzzContentView {
    /**
     * BUZZ_TYPE is the argument key, and the three values (0 all, 1 favorite, 2 mine) are passed
     * unchanged to every presenter call as buzzType.
     */
    companion object {
        const val BUZZ_TYPE = "buzz.type"
        const val BUZZ_TYPE_ALL = 0
        const val BUZZ_TYPE_FAVORITE = 1
        const val BUZZ_TYPE_MINE = 2

        fun newInstance(buzzType: Int): OldBuzzContentAlvevelFragment {
            val args = Bundle()
            args.putInt(BUZZ_TYPE, buzzType)
            val fragment = OldBuzzContentAlvevelFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Assigned in onCreate. setUserVisibleHint checks isInitialized first, so a hint that arrives
     * before onCreate does not throw.
     */
    lateinit var buzzContentPresenter: OldBuzzContentPresenter
    var buzzType = 0
    private var isHasActionbar = false
    /**
     * Replaced with a fresh adapter in onViewCreated, so a recreated view never keeps items from
     * an earlier view.
     */
    private var buzzAdapter = OldBuzzAdapter()
    /**
     * Set only when a confirmation is shown. The isInitialized and isShowing checks use it to keep
     * a second dialog from opening over the first.
     */
    lateinit var deleteBuzzDialog: AlertDialog
    lateinit var deleteCommentDialog: AlertDialog
    /**
     * Page size sent with every first-page, refresh and load-more request.
     */
    private val TAKE = 24

    override fun isHasActionbar(): Boolean {
        return isHasActionbar
    }

    override fun setHasActionbar(hasActionbar: Boolean) {
        isHasActionbar = hasActionbar
    }

    override fun getPresenter(): IOldBuzzContentPresenter {
        return buzzContentPresenter
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_old_buzz_content
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments the type falls back to 0, the all-buzz list.
        buzzType = arguments?.getInt(BUZZ_TYPE) ?: 0
        buzzContentPresenter = OldBuzzContentPresenter()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getPresenter().initPassiveView(this)
        requireView().findViewById<AppPullRefreshLayout>(R.id.rclBuzz).setLayoutManager(LinearLayoutManager(requireActivity()))
        requireView().findViewById<AppPullRefreshLayout>(R.id.rclBuzz).recyclerView.addItemDecoration(
            object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // Adds space_small below every item, so rows are separated by that gap.
                    outRect.bottom = requireActivity().resources.getDimension(R.dimen.space_small).toInt()
                }
            }
        )
        buzzAdapter = OldBuzzAdapter()
        val displayMetrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
        // Image width is the screen width minus space_small on each side. For example, a 1080 px
        // screen with a 16 px space_small gives 1048.
        val width = displayMetrics.widthPixels - resources.getDimension(R.dimen.space_small).toInt() * 2
        buzzAdapter.setImageSize(width)
        buzzAdapter.setBuzzAction(this)
        // Pull-to-refresh clears the adapter before asking the presenter for a new first page, so
        // fresh results are not appended to stale rows.
        requireView().findViewById<AppPullRefreshLayout>(R.id.rclBuzz).setOnAppRefresh {
            buzzAdapter.clear()
            getPresenter().refreshList(getApi(), TAKE, buzzType)
        }
        requireView().findViewById<AppPullRefreshLayout>(R.id.rclBuzz).setOnAppScrollListener(this)
        requireView().findViewById<AppPullRefreshLayout>(R.id.rclBuzz).setAdapter(buzzAdapter)
        // The presenter decides from buzzType and answers through setEmptyView or hideEmptyView.
        getPresenter().setEmptyView(buzzType)

        //setHandleviewComment
        requireView().findViewById<RelativeLayout>(R.id.viewComment).setOnClickListener {
            val parent = parentFragment
            if (parent is OldBuzzAlvevelFragment) {
                parent.hideDimCreateBuzzView()
                parent.restoreBottomBarVisibility()
                requireView().findViewById<RelativeLayout>(R.id.viewComment).visibility = View.GONE
            }
            Utilities.hideSoftKeyboard(requireActivity())
            requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            requireView().findViewById<EditText>(R.id.viewCommentInput).setText("")
        }
        requireView().findViewById<EditText>(R.id.viewCommentInput).setOnEditorActionListener(this)
    }

    override fun setEmptyView() {
        // Only the favorite list has an empty placeholder; every other type hides it.
        if (buzzType == BUZZ_TYPE_FAVORITE) {
            requireView().findViewById<LinearLayout>(R.id.llFavoriteEmptyView).visibility = View.VISIBLE
        } else {
            hideEmptyView()
        }
    }

    override fun hideEmptyView() {
        requireView().findViewById<LinearLayout>(R.id.llFavoriteEmptyView).visibility = View.GONE
    }

    override fun submitData(listBuzz: ArrayList<BuzzListItem>) {
        buzzAdapter.submitData(listBuzz)
    }

    override fun updateData(listBuzz: ArrayList<BuzzListItem>) {
        buzzAdapter.updateData(listBuzz)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Starts from offset 0 and passes userVisibleHint, so the presenter can take the current
        // visibility into account when loading.
        getPresenter().loadBuzzType(
            userVisibleHint,
            buzzType,
            getApi(),
            0,
            TAKE
        )
    }

    override fun showRefreshingIcon() {
        requireView().findViewById<AppPullRefreshLayout>(R.id.rclBuzz).setRefreshing(true)
    }

    override fun hiddenRefreshingIcon() {
        requireView().findViewById<AppPullRefreshLayout>(R.id.rclBuzz)?.setRefreshing(false)
    }

    override fun onScroll(recyclerView: RecyclerView, firstVisibleItemPosition: Int, lastVisibleItemPosition: Int, totalItemCount: Int) {
        // Passes the last visible position and both item counts to the presenter, which decides
        // whether to fetch the next page of TAKE items.
        getPresenter().loadMore(getApi(), lastVisibleItemPosition, totalItemCount, buzzAdapter.itemCount, TAKE, buzzType)
    }

    override fun isSyncBottomBar(): Boolean {
        return false
    }

    /**
     * Edge and fling events do nothing here; paging is driven only by onScroll.
     */
    override fun onBottom(recyclerView: RecyclerView) {
    }

    override fun onScollerBottomFling() {
    }

    override fun onScrollerTopFling() {
    }

    override fun onTop(recyclerView: RecyclerView) {
    }

    override fun reportBuzz() {
    }

    /**
     * The delete is not sent at once; the presenter is called only when the user confirms with
     * Yes.
     */
    override fun deleteBuzzAt(buzzId: String) {
        showDialogConfirmDeleteBuzz(buzzId)
    }

    override fun viewBuzzDetailAt(buzzId: String) {
        // The empty second argument opens the detail without a target comment, unlike
        // onReplyComment, which passes the comment id.
        getNavigationManager()?.showPage(OldBuzzDetailAlvevelFragment.newInstance(buzzId, ""))
    }

    override fun likeBuzzAt(buzzId: String, typeLike: Int) {
        getPresenter().onLikeBuzz(getApi(), typeLike, buzzId)
    }

    override fun openLikeAndPostCommentAt(userId: String, buzzId: String, position: Int) {
        // Stores the target buzz and user, so the later onComment call from onEditorAction posts
        // to this buzz.
        getPresenter().setInfoComment(buzzId, userId)
        // Resize mode shrinks the window for the keyboard, which keeps the comment bar visible
        // above it. Every closing path switches back to pan.
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        val parent = parentFragment
        // The comment bar and dim overlay are shown only when the parent is OldBuzzAlvevelFragment,
        // but the presenter state and keyboard are set under any parent.
        if (parent is OldBuzzAlvevelFragment) {
            parent.showDimCreateBuzzView()
            parent.hideBottomBar()
            requireView().findViewById<RelativeLayout>(R.id.viewComment).visibility = View.VISIBLE
        }
        // Requests the keyboard for the comment input through Utilities, with a delay argument of
        // 100.
        Utilities.showDelayKeyboard(requireView().findViewById<EditText>(R.id.viewCommentInput), 100)
    }

    override fun showUserInfoAt(userId: String) {
        getNavigationManager()?.showPage(UserProfileAlvevelFragment.newInstance(userId))
    }

    override fun viewDetailPictureAt(position: Int) {
    }

    override fun deleteComment(buzzId: String, commentId: String) {
        showDialogConfirmDeleteComment(buzzId, commentId)
    }

    override fun onImageClick(buzzId: String) {
        getNavigationManager()?.showPage(OldBuzzDetailAlvevelFragment.newInstance(buzzId, ""))
    }

    override fun goToDetailPictureScreen(position: Int, images: ArrayList<Image>, userId: String) {
        val detailPicFrag = DetailPictureAlvevelFragment.newInstance(DetailPicturePresenter.Companion.PICTURE_TYPE.TIMELINE, position, images, userId)
        getNavigationManager()?.showPage(detailPicFrag)
    }

    override fun handleFavorite(usrName: String, usrId: String) {
        getPresenter().onFavorite(usrName, usrId, getApi())
    }

    override fun onReplyComment(commentId: String, buzzId: String) {
        getNavigationManager()?.showPage(OldBuzzDetailAlvevelFragment.newInstance(buzzId, commentId))
    }

    /**
     * Public full reload: clears the adapter and loads the first page through loadListBuzz, not
     * refreshList.
     */
    fun reloadBuzzList() {
        buzzAdapter.clear()
        getPresenter().loadListBuzz(
            buzzType,
            getApi(),
            0,
            TAKE
        )
    }

    /**
     * Presenter result callbacks from here down change only the affected rows in the adapter,
     * without a reload.
     */
    override fun onLikeSuccess(typeLike: Int, buzzId: String) {
        buzzAdapter.updateLikeStatus(typeLike, buzzId)
    }

    /**
     * The removal notice is shown first, then the favorite flag is updated.
     */
    override fun onRemoveFavoriteSuccess(usrName: String, typeAddFavorite: Int, usrId: String) {
        showRemoveFavoriteDialog(usrName)
        buzzAdapter.updateFavoriteStatus(typeAddFavorite, usrId)
    }

    private fun showRemoveFavoriteDialog(usrName: String) {
        val title = getString(R.string.profile_remove_from_favorites_title)
        val content = String.format(getString(R.string.profile_remove_from_favorites_message), usrName)
        DialogUtil.showAlertDialog(requireActivity(), title, content)
    }

    override fun onAddFavoriteSuccess(usrName: String, typeAddFavorite: Int, usrId: String) {
        // The follow-up dialog appears only when review mode is turned off and show-gift is not
        // turned off. The adapter flag is updated in every case.
        if (ReviewPrefs.get().isTurnOffReviewMode() && !ReviewPrefs.get().isTurnOffShowGift())
            showAddFavoriteDialog(usrName, usrId)
        buzzAdapter.updateFavoriteStatus(typeAddFavorite, usrId)
    }

    private fun showAddFavoriteDialog(usrName: String, usrId: String) {
        var content = getString(R.string.profile_add_to_favorites_message)
        content = String.format(content, usrName)
        val title = getString(R.string.profile_add_to_favorites_title)
        // Yes opens the gift page for the newly favorited user; No just closes the dialog.
        DialogUtil.showAlertDialog(requireActivity(),
                title,
                content,
                getString(R.string.common_yes),
                { _, _ -> getNavigationManager()?.showPage(GiftAlvevelFragment.newInstance(usrId, usrName, true, "")) },
                getString(R.string.common_no))
    }

    private fun showDialogConfirmDeleteBuzz(buzzId: String) {
        val strContent = getString(R.string.timeline_delete_buzz)
        // Returns when the previous confirmation is still open, so quick repeated taps open one
        // dialog, not several.
        if (::deleteBuzzDialog.isInitialized && deleteBuzzDialog.isShowing) return
        deleteBuzzDialog = DialogUtil.showAlertDialog(
            requireActivity(), null, strContent,
            getString(R.string.common_yes), { _, _ ->
                getPresenter().onDeleteBuzz(buzzId, getApi())
            }, getString(R.string.common_cancel), null, null, true
        )
    }

    /**
     * Called after the presenter reports a successful delete, and removes the row from the
     * adapter.
     */
    override fun onDeleteBuzz(buzzId: String) {
        buzzAdapter.onDeleteBuzz(buzzId)
    }

    private fun showDialogConfirmDeleteComment(buzzId: String, commentId: String) {
        val strContent = getString(R.string.timeline_delete_comment)
        // Same guard as for buzz deletion, applied to the separate comment dialog.
        if (::deleteCommentDialog.isInitialized && deleteCommentDialog.isShowing) return
        deleteCommentDialog = DialogUtil.showAlertDialog(
            requireActivity(), null, strContent,
            getString(R.string.common_yes), { _, _ ->
                getPresenter().onDeleteComment(buzzId, commentId, getApi())
            }, getString(R.string.common_cancel), null, null, true
        )
    }

    override fun onDeleteComment(buzzId: String, commnetId: String) {
        buzzAdapter.onDeleteComment(buzzId, commnetId)
    }

    override fun updateComment(buzzItem: BuzzListCommentItem, buzzId: String) {
        buzzAdapter.updateComment(buzzItem, buzzId)
    }

    override fun showErrorDialog(errorCode: Int) {
        DialogUtil.showApiErrorDialog(requireActivity(), null, errorCode)
    }

    override fun showNotEnoughPointDialog() {
        BuyPointUtils.showDialog(this, 5)
    }

    override fun showDialogErrorConnect() {
        val titleErrorConnect = getString(R.string.common_error)
        val messageErrorConnect = getString(R.string.msg_common_error_connect_to_server)
        DialogUtil.showAlertDialog(requireActivity(), titleErrorConnect, messageErrorConnect)
    }

    /**
     * Any editor action on the comment input comes here. The presenter gets the text, actionId and
     * event to decide what to post, while the UI is closed in every case and true consumes the
     * action.
     */
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // The text is read before the next line clears the field; reversing the two would send an
        // empty comment.
        getPresenter().onComment(v.text.toString(), actionId, event, getApi(), requireActivity())
        requireView().findViewById<EditText>(R.id.viewCommentInput).setText("")
        requireView().findViewById<RelativeLayout>(R.id.viewComment).visibility = View.GONE
        val parent = parentFragment
        // Same cleanup as tapping the overlay: the parent views are restored only under
        // OldBuzzAlvevelFragment.
        if (parent is OldBuzzAlvevelFragment) {
            parent.hideDimCreateBuzzView()
            parent.restoreBottomBarVisibility()
        }
        Utilities.hideSoftKeyboard(requireActivity())
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        return true
    }

    override fun setHintInputComment(hintCmt: String) {
        // Sets the hint text the presenter provides for the comment input.
        requireView().findViewById<EditText>(R.id.viewCommentInput)?.hint = hintCmt
    }

    /**
     * Reports the adapter's item count as the list size.
     */
    override fun getListCount(): Int {
        return buzzAdapter.itemCount
    }

    override fun onPause() {
        super.onPause()
        // Hides the keyboard whenever the fragment pauses, so it does not stay open over the next
        // screen.
        hideKeyBoard()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        hideKeyBoard()
        // Pending requests are cancelled before the presenter's own onDestroyView, and pan mode is
        // restored because the activity window outlives this view.
        getPresenter().cancelRequest(getApi())
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        getPresenter().onDestroyView()
    }

    private fun hideKeyBoard() {
        Utilities.hideSoftKeyboard(requireActivity())
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (::buzzContentPresenter.isInitialized) {
            // Forwards each visibility change with first-page parameters, so the presenter can
            // load the list when the page becomes visible.
            buzzContentPresenter.setUserVisibleHint(
                isVisibleToUser,
                buzzType,
                getApi(),
                0,
                TAKE
            )
        }
    }

    override fun updateNumberFootPrint(number: Int) {
        // Shows the footprint count as a badge on the bottom bar; with no bottomBarController the
        // call does nothing.
        bottomBarController?.setBadges(BottomBarTop.ItemBottomBar.FOOT_PRINT, number)
    }
}
