/*
 * Shows the current user's online alert entries in a refreshable list and hands loading to
 * OnlineAlertListPresenter. The presenter is created in onCreate and gets this fragment as its
 * view in onViewCreated. The adapter is also built in onViewCreated, and the first load runs in
 * onActivityCreated, so the lifecycle order keeps every reference set before use. The presenter
 * drives the list back through the OnlineAlertListView callbacks. Tapping a row opens that user's
 * profile, and the row's setting action opens the alert setting page for that user.
 */
package com.alvevel.ui.screens.onlinealertlist.view

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.base.actionBar.AppActionBarController
import com.base.fragments.BaseAppFragment
import com.alvevel.R
import com.alvevel.interfaces.ActionBarActionHandle
import com.alvevel.interfaces.AppActionBarLayout
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.actionbars.ActionBarOnlyBackController
import com.alvevel.ui.screens.onlinealertlist.adapter.OnlineAlertListAdapter
import com.alvevel.ui.screens.onlinealertlist.model.OnlineAlertListItem
import com.alvevel.ui.screens.onlinealertlist.presenter.IOnlineAlertListPresenter
import com.alvevel.ui.screens.onlinealertlist.presenter.OnlineAlertListPresenter
import com.alvevel.ui.screens.onlinealertsetting.view.OnlineAlertSettingAlvevelFragment
import com.alvevel.ui.screens.user.profile.view.UserProfileAlvevelFragment
import kotlinx.android.synthetic.main.fragment_online_alert_list.*

class OnlineAlertListAlvevelFragment : BaseAppFragment(), OnlineAlertListView, AppActionBarLayout,
    ActionBarActionHandle {

    // Lateinit and assigned only in init(), so calling getPresenter() before onCreate throws
    // UninitializedPropertyAccessException.
    private lateinit var mPresenter: OnlineAlertListPresenter

    // Built in onViewCreated, so appendData and clearAllDataAdapter only work once the view
    // exists.
    private lateinit var mOnlineAlertListAdapter: OnlineAlertListAdapter

    private val controller: ActionBarOnlyBackController = ActionBarOnlyBackController(this)

    override fun doAction(actionCode: Int) {

    }

    override fun getActionBarController(): AppActionBarController?
        = controller

    override fun doBack(): Boolean {
        navigationManager?.goBack()
        return false
    }

    override fun setTitle(): String {
        return getString(R.string.profile_online_alert)
    }

    override fun getLayoutRes(): Int
        = R.layout.fragment_online_alert_list

    override fun getPresenter(): IOnlineAlertListPresenter {
        return mPresenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view is attached before the adapter is built or any request starts.
        getPresenter().initPassiveView(this)
        mOnlineAlertListAdapter = OnlineAlertListAdapter(activity,
            { userId -> onItemOnlineAlertListClick(userId) },
            { onlineAlertId, onlineAlertName ->
                onChangeOnlineAlertSetting(
                    onlineAlertId,
                    onlineAlertName
                )
            })
        onlineAlertList.setAdapter(mOnlineAlertListAdapter)
        onlineAlertList.setLayoutManager(LinearLayoutManager(activity))
        // Pull-to-refresh does nothing when no token is stored, so the spinner is left to the list
        // widget.
        onlineAlertList.setOnAppRefresh {
            UserPrefs.get().token?.let { mPresenter.refreshList(it) }
        }
    }

    override fun showTopLine() {

    }

    override fun hideTopLine() {
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // onActivityCreated follows onViewCreated, so the adapter exists when results arrive; with
        // no token, nothing is requested.
        UserPrefs.get().token?.let { mPresenter.getData(it) }
    }

    fun init() {
        mPresenter = OnlineAlertListPresenter(api)
    }

    // Adds the batch to what is already shown instead of replacing it; the presenter then decides
    // the top line from this batch alone.
    override fun appendData(listData: ArrayList<OnlineAlertListItem>) {
        mOnlineAlertListAdapter.appendList(listData)
        mPresenter.updateTopLine(listData)
    }

    override fun showRefreshing(isRefreshing: Boolean) {
        onlineAlertList.isRefreshing = isRefreshing
    }

    override fun clearAllDataAdapter() {
        mOnlineAlertListAdapter.removeAllConversation()
    }

    private fun onChangeOnlineAlertSetting(userId: String, userName: String) {
        navigationManager?.showPage(OnlineAlertSettingAlvevelFragment.newInstance(userId, userName))
    }

    private fun onItemOnlineAlertListClick(userId: String) {
        navigationManager?.showPage(UserProfileAlvevelFragment.newInstance(userId))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Called after super, once the list views are gone, so the presenter stops touching this
        // view.
        getPresenter().onDestroyView()
    }

}
