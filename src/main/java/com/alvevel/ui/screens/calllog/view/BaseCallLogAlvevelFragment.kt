/*
 * Shows a call log as a pull-to-refresh list and hands loading, refresh, paging and call actions
 * to BaseCallLogPresenter. The presenter sends results back through the view methods here, which
 * forward them to CallLogAdapter. The lifecycle sets the order of calls: onCreate builds the
 * presenter and passes it the arguments, onViewCreated attaches the view and the adapter, and
 * onActivityCreated asks for the first page of TAKE items. The presenter can therefore push data
 * only after both objects exist.
 */
package com.alvevel.ui.screens.calllog.view

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.base.fragments.BaseAppFragment
import com.base.views.pullrefreshview.OnAppScrollListener
import com.alvevel.R
import com.alvevel.ui.screens.calllog.model.CallLog
import com.alvevel.ui.screens.calllog.presenter.BaseCallLogPresenter
import com.alvevel.ui.screens.calllog.presenter.IBaseCallLogPresenter
import com.alvevel.ui.screens.user.profile.view.UserProfileAlvevelFragment
import kotlinx.android.synthetic.main.fragment_base_call_log.*

class BaseCallLogAlvevelFragment : BaseAppFragment(), IBaseCallLogView, OnAppScrollListener {

    // Assigned in onCreate, and getPresenter returns it, so any presenter call made before
    // onCreate throws UninitializedPropertyAccessException.
    lateinit var baseCallLogPresenter: BaseCallLogPresenter

    // Built in onViewCreated, so updateCallLogList, clearList and updateStatusCall work only while
    // a view exists.
    lateinit var callLogAdapter: CallLogAdapter

    private var isHasActionbar: Boolean = false

    override fun isHasActionbar() = isHasActionbar
    override fun setHasActionbar(isHasActionbar: Boolean) {
        this.isHasActionbar = isHasActionbar
    }

    override fun getPresenter(): IBaseCallLogPresenter = baseCallLogPresenter

    companion object {
        const val TYPE_SENDER = 1
        const val TYPE_RECEIVER = 2
        const val KEY_TYPE = "type.call"

        /**
         * Stores the type, TYPE_SENDER or TYPE_RECEIVER, under KEY_TYPE in the fragment arguments,
         * which onCreate passes on to the presenter.
         */
        fun newInstance(type: Int) : BaseCallLogAlvevelFragment {
            val callLogFragment =  BaseCallLogAlvevelFragment()
            val bundle = Bundle()
            bundle.putInt(KEY_TYPE, type)
            callLogFragment.arguments = bundle
            return callLogFragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before the next two lines, because presenter resolves to this field through
        // getPresenter.
        baseCallLogPresenter = BaseCallLogPresenter()
        presenter.onCreate(savedInstanceState)
        presenter.getArguments(arguments)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The first page request runs here, after onViewCreated has set up the adapter and
        // attached the view.
        presenter.loadData(api, TAKE)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        presenter.onSavedInstanceState(outState)
    }
    // Page size shared by the first load, refresh and loadMore, so every request asks for 24
    // items.
    private val TAKE = 24

    override fun getLayoutRes() = R.layout.fragment_base_call_log

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Attaches this fragment as the presenter's view before any list callbacks can fire.
        presenter.initPassiveView(this)
        callLogAdapter = CallLogAdapter(activity!!, ::onItemClick, ::onVoiceCallClick, ::onVideoCallClick)
        rclCallLog.setAdapter(callLogAdapter)
        rclCallLog.setLayoutManager(LinearLayoutManager(activity!!))
        // Pull-to-refresh asks the presenter to reload with the same page size as the first load.
        rclCallLog.setOnAppRefresh {
            presenter.refreshList(api, TAKE)
        }
        rclCallLog.setOnAppScrollListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.onDestroyView(api)
    }

    private fun onItemClick(userId: String) {
        navigationManager?.showPage(UserProfileAlvevelFragment.newInstance(userId))
    }

    private fun onVoiceCallClick(userId: String) {
        // If the fragment is detached and activity is null, the click is ignored.
        presenter.excuteVoiceCall(userId, activity ?: return, navigationManager)
    }

    private fun onVideoCallClick(userId: String) {
        presenter.excuteVideoCall(userId, activity ?: return, navigationManager)
    }

    override fun updateStatusCall(userId: String, calling: Boolean, voiceCallWaiting: Boolean, videoWaiting: Boolean) {
        callLogAdapter.updateStatusCall(userId, calling, voiceCallWaiting, videoWaiting)
    }
    override fun updateCallLogList(list: ArrayList<CallLog>) {
        callLogAdapter.updateCallLog(list)
    }

    override fun clearList() {
        callLogAdapter.clearList()
    }

    override fun onBottom(recyclerView: RecyclerView) {
    }

    override fun onTop(recyclerView: RecyclerView) {
    }

    override fun onScroll(recyclerView: RecyclerView, firstVisibleItemPosition: Int, lastVisibleItemPosition: Int, totalItemCount: Int) {
        // Every scroll event passes the last visible position, the total count and the adapter
        // count to the presenter, which decides whether to request the next TAKE items.
        presenter.loadMore(api, lastVisibleItemPosition, totalItemCount, callLogAdapter.itemCount, TAKE)
    }

    override fun onScollerBottomFling() {
    }

    override fun onScrollerTopFling() {
    }

    override fun showRefreshingIcon() {
        rclCallLog.setRefreshing(true)
    }

    override fun hiddenRefreshingIcon() {
        rclCallLog.setRefreshing(false)
    }
}
