/*
 * Shows a pull-to-refresh list of people connections split into left and right tabs, acting as the
 * passive view of a ConnectionPresenter. The group id and starting tab come from the arguments,
 * and the presenter is built in onCreate. In onViewCreated the fragment hands itself to that
 * presenter and routes tab clicks, adapter row and call-button callbacks, refresh and scroll
 * events back to it. The presenter then pushes titles, list data, call status and empty, refresh
 * or error states through the IConnectionView methods, while resume, pause and view destruction
 * are forwarded to it.
 */
package com.alvevel.ui.screens.connection.view

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.base.actionBar.AppActionBarController
import com.base.fragments.BaseAppFragment
import com.base.utils.DialogUtil
import com.base.views.pullrefreshview.AppPullRefreshLayout
import com.base.views.pullrefreshview.OnAppScrollListener
import com.alvevel.R
import com.alvevel.customview.CheckedTextViewWithBottomBorder
import com.alvevel.extensions.appContext
import com.alvevel.interfaces.ActionBarActionHandle
import com.alvevel.interfaces.AppActionBarLayout
import com.alvevel.prefers.ReviewPrefs
import com.alvevel.ui.actionbars.ActionBarOnlyBackController
import com.alvevel.ui.screens.connection.model.response.PeopleConnection
import com.alvevel.ui.screens.connection.presenter.ConnectionPresenter
import com.alvevel.ui.screens.connection.presenter.IConnectionPresenter
import com.alvevel.ui.screens.main.passiView.MainAlvevelActivity
import com.alvevel.ui.screens.user.profile.view.UserProfileAlvevelFragment

class ConnectionAlvevelFragment : BaseAppFragment(), IConnectionView, View.OnClickListener, OnAppScrollListener, AppActionBarLayout, ActionBarActionHandle {
    /**
     * Required by ActionBarActionHandle; no action code is handled on this screen.
     */
    override fun doAction(actionCode: Int) {
    }

    companion object {
        const val GROUP_ID_KEY = "group_id"
        const val TAB_KEY = "tab_key"

        /**
         * Opens on the left tab, because TAB_KEY is always stored as true here.
         */
        fun newInstance(groupId: Int): ConnectionAlvevelFragment {
            val bundle = Bundle()
            bundle.putInt(GROUP_ID_KEY, groupId)
            bundle.putBoolean(TAB_KEY, true)
            val fragment = ConnectionAlvevelFragment()
            fragment.arguments = bundle
            return fragment
        }

        /**
         * isLeft picks the starting tab; onCreate reads it back with true as the fallback.
         */
        fun newInstance(groupId: Int, isLeft: Boolean): ConnectionAlvevelFragment {
            val bundle = Bundle()
            bundle.putInt(GROUP_ID_KEY, groupId)
            bundle.putBoolean(TAB_KEY, isLeft)
            val fragment = ConnectionAlvevelFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Created in onViewCreated, so the view methods that touch it can only run once the view
     * exists.
     */
    private lateinit var mAdapter: ConnectionAdapter
    /**
     * Built in onCreate, and getPresenter returns it, so any presenter call before onCreate throws
     * on the uninitialized lateinit.
     */
    lateinit var mConnectionPresenter: ConnectionPresenter

    override fun getLayoutRes(): Int = R.layout.fragment_connection

    override fun setTitle(): String {
        return ""
    }

    /**
     * Recomputed in onCreate from the group id and the review flag.
     */
    override var hasBottomBar: Boolean = true
    private val controller = ActionBarOnlyBackController(this)
    override fun getActionBarController(): AppActionBarController? {
        return controller
    }

    /**
     * Holds -1 only until onCreate. After that it is the argument value, or 0 when there are no
     * arguments or the key is missing, since Bundle.getInt defaults to 0.
     */
    var groupId = -1
    override fun getPresenter(): IConnectionPresenter = mConnectionPresenter


    /**
     * Navigation is delegated to the manager, and returning false leaves the back press not
     * consumed here.
     */
    override fun doBack(): Boolean {
        navigationManager?.goBack()
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        groupId = arguments?.getInt(GROUP_ID_KEY) ?: 0
        // With the review flag set only group 1 shows the bottom bar, otherwise only group 0. For
        // example, groupId 0 gives true without the flag and false with it.
        hasBottomBar = if(ReviewPrefs.get().isAlvevelPassReview) groupId == 1 else groupId == 0
        // The tab flag falls back to true when there are no arguments, the same default as the
        // single-argument factory.
        mConnectionPresenter = ConnectionPresenter(api, groupId, arguments?.getBoolean(TAB_KEY) ?: true)
        mConnectionPresenter.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? MainAlvevelActivity)?.checkActivePage()
        // Attaches this fragment as the presenter's view before the adapter below is created.
        presenter.initPassiveView(this)
        requireView().findViewById<CheckedTextViewWithBottomBorder>(R.id.tabLeft).setOnClickListener(this)
        requireView().findViewById<CheckedTextViewWithBottomBorder>(R.id.tabRight).setOnClickListener(this)
        groupId = arguments?.getInt(GROUP_ID_KEY) ?: 0
        // Same rule as hasBottomBar: the group that shows the bottom bar also loses its back
        // button.
        if(ReviewPrefs.get().isAlvevelPassReview){
            if (groupId == 1) {
                controller.hideButtonBack()
            }
        } else if (groupId == 0){
            controller.hideButtonBack()
        }
        // Row taps arrive as a user id and call-button taps as an id plus a flag, each routed to a
        // handler below; the adapter also receives groupId.
        mAdapter = ConnectionAdapter(activity, ::onItemClick, ::onVoiceClick, ::onVideoClick, groupId)
        requireView().findViewById<AppPullRefreshLayout>(R.id.list_connection).setAdapter(mAdapter)
        requireView().findViewById<AppPullRefreshLayout>(R.id.list_connection).setLayoutManager(LinearLayoutManager(activity))
        // A pull gesture asks the presenter to reload, passing true to loadList.
        requireView().findViewById<AppPullRefreshLayout>(R.id.list_connection).setOnAppRefresh {
            presenter.loadList(true)
        }
        requireView().findViewById<AppPullRefreshLayout>(R.id.list_connection).setOnAppScrollListener(this)
    }

    private fun onItemClick(userId: String) {
        navigationManager?.showPage(UserProfileAlvevelFragment.newInstance(userId))
    }

    private fun onVoiceClick(id: String, canCall: Boolean) {
        // Under the review flag the call is not placed directly; the presenter first checks for a
        // mutual favorite. Without the flag the voice call starts at once.
        if(ReviewPrefs.get().isAlvevelPassReview){
            presenter.checkMutualFavoriteToVoiceCall(id)
        } else {
            presenter.makeVoiceCall(id, activity, navigationManager)
        }
    }

    private fun onVideoClick(id: String, canCall: Boolean) {
        // Same split as onVoiceClick, for video calls.
        if(ReviewPrefs.get().isAlvevelPassReview){
            presenter.checkMutualFavoriteToVideoCall(id)
        } else {
            presenter.makeVideoCall(id, activity, navigationManager)
        }
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
    }

    override fun setTitleText(title: String) {
        controller.setTitle(title)
    }

    override fun showTabTitle(leftTitle: String, rightTitle: String) {
        requireView().findViewById<CheckedTextViewWithBottomBorder>(R.id.tabLeft).text = leftTitle
        requireView().findViewById<CheckedTextViewWithBottomBorder>(R.id.tabRight).text = rightTitle
    }

    override fun showGuideText(textId: Int) {
        requireView().findViewById<TextView>(R.id.tvGuide).setText(textId)
    }

    override fun updateListType(type: Int) {
        // Only sets the adapter's type field.
        mAdapter.type = type
    }

    override fun clearList() {
        mAdapter.clearList()
    }

    override fun updateList(list: ArrayList<PeopleConnection>) {
        mAdapter.updateList(list)
    }

    override fun updateStatusCall(userId: String, inCall: Boolean, voiceCallWaiting: Boolean, videoWaiting: Boolean) {
        mAdapter.updateStatusCall(userId, inCall, voiceCallWaiting, videoWaiting)
    }

    /**
     * Sets the message and makes it visible; hideEmptyText only undoes the visibility.
     */
    override fun showEmptyText(textId: Int) {
        requireView().findViewById<TextView>(R.id.tvEmptyList).setText(textId)
        requireView().findViewById<TextView>(R.id.tvEmptyList).visibility = View.VISIBLE
    }

    override fun hideEmptyText() {
        requireView().findViewById<TextView>(R.id.tvEmptyList).visibility = View.GONE
    }

    /**
     * Lets the presenter read how many rows the adapter currently holds.
     */
    override fun getListCount(): Int {
        return mAdapter.itemCount
    }

    override fun showRefreshing(isRefreshing: Boolean) {
        requireView().findViewById<AppPullRefreshLayout>(R.id.list_connection).setRefreshing(isRefreshing)
    }

    override fun showErrorDialog(errorId: Int) {
        DialogUtil.showApiErrorDialog(activity, appContext.getString(R.string.common_error), errorId)
    }

    /**
     * Tells the presenter about the tab change first, then updates the checked state of both tabs.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            com.alvevel.alvevel.R.id.tabLeft -> {
                presenter.changeTab(true)
                choiceTab(true)
            }

            com.alvevel.alvevel.R.id.tabRight -> {
                presenter.changeTab(false)
                choiceTab(false)
            }
        }
    }

    /**
     * Leaves exactly one tab checked at a time.
     */
    override fun choiceTab(isTabLeft: Boolean) {
        if (isTabLeft) {
            requireView().findViewById<CheckedTextViewWithBottomBorder>(R.id.tabLeft).isChecked = true
            requireView().findViewById<CheckedTextViewWithBottomBorder>(R.id.tabRight).isChecked = false
        } else {
            requireView().findViewById<CheckedTextViewWithBottomBorder>(R.id.tabLeft).isChecked = false
            requireView().findViewById<CheckedTextViewWithBottomBorder>(R.id.tabRight).isChecked = true
        }
    }

    /**
     * Direct call path that skips the review-flag check done in onVideoClick.
     */
    override fun executeVideoCall(userId: String) {
        presenter.makeVideoCall(userId, activity, navigationManager)
    }

    override fun executeVoiceCall(userId: String) {
        presenter.makeVoiceCall(userId, activity, navigationManager)
    }

    /**
     * Of the scroll callbacks only onScroll does anything; the others are empty.
     */
    override fun onScrollerTopFling() {
    }

    override fun onScollerBottomFling() {
    }

    override fun onTop(recyclerView: RecyclerView) {
    }

    override fun onBottom(recyclerView: RecyclerView) {
    }

    override fun onScroll(
        recyclerView: RecyclerView,
        firstVisibleItemPosition: Int,
        lastVisibleItemPosition: Int,
        totalItemCount: Int
    ) {
        // Passes the visible range and the total item count on to the presenter.
        presenter.onScroll(firstVisibleItemPosition, lastVisibleItemPosition, totalItemCount)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Lets the presenter react after the fragment's view is torn down.
        presenter.onDestroyView()
    }
}
