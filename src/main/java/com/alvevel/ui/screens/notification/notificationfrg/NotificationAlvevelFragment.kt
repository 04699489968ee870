/*
 * Shows a paged list of notifications by wiring a RecyclerView, pull-to-refresh and scroll events
 * to a NotificationPresenter. The presenter then calls back through the View methods to fill or
 * clear the adapter, toggle the empty text, the progress dialog and the refresh spinner, and route
 * taps to other pages. The presenter is built in onCreate, fed the saved state or the arguments,
 * and bound to this view before any load starts. Loading starts in onActivityCreated, on each
 * refresh swipe, and whenever the fragment becomes visible. All navigation goes through
 * navigationManager and does nothing when it is null.
 */
package com.alvevel.ui.screens.notification.notificationfrg

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.base.actionBar.AppActionBarController
import com.base.fragments.BaseAppFragment
import com.base.utils.Utilities
import com.base.views.pullrefreshview.OnAppRecyclerScrollListener
import com.alvevel.NavigationHelper
import com.alvevel.R
import com.alvevel.UserConst
import com.alvevel.interfaces.ActionBarActionHandle
import com.alvevel.interfaces.AppActionBarLayout
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.actionbars.ActionBarOnlyBackController
import com.alvevel.ui.screens.backstage.models.Image
import com.alvevel.ui.screens.backstage.passiveView.BackstageManagementAlvevelFragment
import com.alvevel.ui.screens.chat.passiveViews.ChatAlvevelFragment
import com.alvevel.ui.screens.detailpicture.presenter.DetailPicturePresenter
import com.alvevel.ui.screens.detailpicture.view.DetailPictureAlvevelFragment
import com.alvevel.ui.screens.mypage.presenter.MyPageAlvevelFragment
import com.alvevel.ui.screens.notification.NotificationContract
import com.alvevel.ui.screens.notification.NotificationPresenter
import com.alvevel.ui.screens.notification.adapter.NotificationAdapter
import com.alvevel.ui.screens.notification.model.NotificationItem
import com.alvevel.ui.screens.user.profile.view.UserProfileAlvevelFragment
import com.alvevel.ui.screens.webview.view.WebViewAlvevelFragment
import kotlinx.android.synthetic.main.fragment_notification_list.*

class NotificationAlvevelFragment : BaseAppFragment(), NotificationContract.View, AppActionBarLayout, ActionBarActionHandle {
    private val controller = ActionBarOnlyBackController(this)
    override fun getActionBarController(): AppActionBarController
        = controller
    // Assigned in onCreate; reading it earlier throws, which is why setUserVisibleHint checks
    // isInitialized first.
    private lateinit var mPagePresenter: NotificationPresenter
    // Stays null until onViewCreated, so the adapter-facing View methods do nothing, or report 0,
    // before the view exists.
    private var notificationAdapter: NotificationAdapter? = null

    override fun doAction(actionCode: Int) {
    }

    // Returns false whether or not navigationManager was present to go back.
    override fun doBack(): Boolean {
        navigationManager?.goBack()
        return false
    }

    override fun setTitle(): String {
        return getString(R.string.panel_bottom_detail_like )
    }

    override fun getLayoutRes(): Int
        = R.layout.fragment_notification_list

    override fun getPresenter(): NotificationContract.Presenter
        = mPagePresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The default of true applies only when arguments is null, which hides the action bar;
        // with arguments present, a missing key reads as false. For example, newInstance() stores
        // isChild=false, so hasActionbar becomes true.
        hasActionbar = !(arguments?.getBoolean(KEY_IS_CHILD) ?: true)
        mPagePresenter = NotificationPresenter(api, lifecycleActivity)
        // Saved state is checked first so that a recreated fragment restores its own state rather
        // than re-reading the creation arguments.
        if (savedInstanceState != null) {
            presenter.onCreate(savedInstanceState)
        } else {
            if (arguments != null) {
                presenter.onCreate(arguments)
            }
        }
        // Runs after the presenter has read its bundle, so the view is attached to an already
        // configured presenter.
        mPagePresenter.initPassiveView(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        presenter.loadListNotificationFirst()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recycleViewListNotification.layoutManager = LinearLayoutManager(lifecycleActivity)
        // A tap on the row goes to the presenter, which chooses one of the show or go methods
        // below; a tap on the user name opens the profile directly.
        notificationAdapter = NotificationAdapter(activity, { notifiItem -> mPagePresenter.performClickNotificationView(notifiItem) },
                userNameClick = { notifiItem ->
                    showProfile(notifiItem)
                }
        )
        recycleViewListNotification.adapter = notificationAdapter
        recycleViewListNotification.addOnScrollListener(object : OnAppRecyclerScrollListener() {
            override fun onScroll(recyclerView: RecyclerView, firstVisibleItemPosition: Int, lastVisibleItemPosition: Int, totalItemCount: Int) {
                super.onScroll(recyclerView, firstVisibleItemPosition, lastVisibleItemPosition, totalItemCount)
                // Forwards the visible range and total count so the presenter can decide when to
                // request the next page.
                presenter.onScroll(firstVisibleItemPosition, lastVisibleItemPosition, totalItemCount)
            }
        })
        // A swipe restarts loading from the first page rather than appending to the list.
        swipeListNotification?.setOnRefreshListener {
            presenter.loadListNotificationFirst()
        }
    }

    override fun getCountFromAdapter(): Int {
        // Reports 0 while the adapter has not been created yet.
        return notificationAdapter?.getCountFromAdapter()
                ?: 0
    }

    override fun getAdapterNotification(): NotificationAdapter? {
        return notificationAdapter
    }

    override fun showEmptyText() {
        tvEmptyListLike?.visibility = View.VISIBLE
    }

    override fun hideEmptyText() {
        tvEmptyListLike?.visibility = View.GONE
    }

    override fun setStateSwipeLayout(isSwipe: Boolean) {
        swipeListNotification?.isRefreshing = isSwipe
    }

    override fun showBuzzDetail(notificationMessage: NotificationItem, isBuzz: Boolean) {
        // A null buzzId is passed on as an empty string, so a detail page is still opened.
        navigationManager?.showPage(NavigationHelper.getBuzzDetailFragment(notificationMessage.buzzId ?: ""))
    }

    override fun showProfile(notificationMessage: NotificationItem) {
        // Nothing is opened when the notification carries no userId.
        notificationMessage.userId?.let { userId -> navigationManager?.showPage(UserProfileAlvevelFragment.newInstance(userId)) }
    }

    override fun showMyPost(notificationMessage: NotificationItem) {
        // Opens the same page for every notification, without reading anything from it.
        navigationManager?.showPage(NavigationHelper.getBuzzFragment(3))
    }

    override fun showNotiWarningVideo(notificationMesage: NotificationItem) {
        navigationManager?.showPage(WebViewAlvevelFragment.newInstance(17))
    }

    override fun showChatWithUserId(notificationMessage: NotificationItem) {
        notificationMessage.userId?.let { userId -> navigationManager?.showPage(ChatAlvevelFragment.newInstance(userId)) }
    }

    override fun goBuyPointActivity() {
        navigationManager?.showPage(WebViewAlvevelFragment.newInstance(13))
    }

    override fun goDetailPictureScreen(notificationMessage: NotificationItem) {
        val listImage = ArrayList<Image>()
        // Builds a one-image list from the notification's imageId, marked as the user's own image,
        // to open the backstage picture viewer.
        listImage.add(com.alvevel.ui.screens.backstage.models.Image(notificationMessage.imageId, isOwn = true))
        navigationManager?.showPage(DetailPictureAlvevelFragment.newInstance(
                UserConst.KEY_CACHE_IMAGES_DETAIL,
                DetailPicturePresenter.Companion.PICTURE_TYPE.BACKSTAGE,
                list = listImage,
                userId = UserPrefs.get().userId ?: ""
        ))
    }

    override fun showListBackstage(notificationMessage: NotificationItem) {
        // Skipped when the notification has no userId.
        notificationMessage.userId?.let { userId -> navigationManager?.showPage(BackstageManagementAlvevelFragment.newInstance(userId)) }
    }

    override fun showMyPage() {
        navigationManager?.showPage(MyPageAlvevelFragment())
    }

    override fun showWebViewWithLink(notificationMessage: NotificationItem) {
        // A missing url is passed on as an empty string.
        navigationManager?.showPage(WebViewAlvevelFragment.newInstance(notificationMessage.url
                ?: ""))
    }

    override fun openGooglePlay(urlTemp: String) {
        // Does nothing when the fragment is not attached to an activity.
        lifecycleActivity?.let { Utilities.openGoogleplay(urlTemp, it) }
    }

    override fun clearAllDataAdapter() {
        // Empties the adapter; appendData then adds rows after whatever remains.
        notificationAdapter?.removeAllConverstation()
    }

    override fun appendData(listData: ArrayList<NotificationItem>) {
        notificationAdapter?.appendList(listData)
    }

    override fun showDialogError() {
    }

    override fun showDialogLoading(isShowProgress: Boolean) {
        if (isShowProgress) {
            showProgressDialog()
        } else {
            hideProgressDialog()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The visibility hint can arrive before onCreate, when the presenter does not exist yet,
        // so loading waits for both conditions; each later time the fragment becomes visible,
        // loading restarts from the first page.
        if (isVisibleToUser && ::mPagePresenter.isInitialized) {
            presenter.loadListNotificationFirst()
        }
    }

    companion object {
        private const val KEY_IS_CHILD = "key.is.child"

        /**
         * The default isChild=false produces a fragment that shows its own action bar.
         */
        fun newInstance(isChild: Boolean = false): NotificationAlvevelFragment {
            val fragment = NotificationAlvevelFragment()
            val bundle = Bundle()
            bundle.putBoolean(KEY_IS_CHILD, isChild)
            fragment.arguments = bundle
            return fragment
        }
    }
}
