/*
 * Loads the online-alert list into an attached OnlineAlertListView. initPassiveView stores the
 * view, and getData or refreshList clears the adapter and issues a tagged API request. A
 * successful response's data is appended to the view. The refreshing indicator is shown while the
 * request runs and hidden on both failure and success. onDestroy cancels requests by the shared
 * tag, and onDestroyView drops the view reference so late callbacks do nothing.
 */
package com.alvevel.ui.screens.onlinealertlist.presenter

import android.os.Bundle
import com.base.api.Api
import com.base.api.ApiResponse
import com.alvevel.ui.screens.onlinealertlist.model.OnlineAlertListItem
import com.alvevel.ui.screens.onlinealertlist.model.request.GetOnlineAlertListRequest
import com.alvevel.ui.screens.onlinealertlist.view.OnlineAlertListView
import java.util.ArrayList

class OnlineAlertListPresenter(val api: Api?) : IOnlineAlertListPresenter {
    private var onlineAlertListView: OnlineAlertListView? = null

    companion object {
        /**
         * Tag used both to issue the list request and to cancel it.
         */
        const val GET_ONLINE_ALERT_LIST = "get_online_alert_list"
    }

    override fun onCreate(savedInstanceState: Bundle?) {}

    override fun onDestroy() {
        api?.cancelRequest(GET_ONLINE_ALERT_LIST)
    }

    override fun initPassiveView(view: OnlineAlertListView) {
        onlineAlertListView = view
    }

    override fun getData(token: String) {
        onlineAlertListView?.clearAllDataAdapter()
        loadListOnlineAlert(token)
    }

    override fun onSavedInstanceState(outState: Bundle?) {}

    private fun loadListOnlineAlert(token: String) {
        val getOnlineAlertListRequest = GetOnlineAlertListRequest(token)
        onlineAlertListView?.showRefreshing(true)
        api?.getOnlineAlertList(GET_ONLINE_ALERT_LIST, getOnlineAlertListRequest, { _, _ ->
            onlineAlertListView?.showRefreshing(false)
        }) { _, response ->
            onlineAlertListView?.showRefreshing(false)
            handleOnlineAlertList(response)
        }
    }

    private fun handleOnlineAlertList(apiResponse: ApiResponse<ArrayList<OnlineAlertListItem>>) {
        // A response with null data leaves the cleared list empty and adds nothing.
        apiResponse.data?.let { listOnlineAlert ->
            onlineAlertListView?.appendData(listOnlineAlert)
        }
    }

    override fun updateTopLine(listData: ArrayList<OnlineAlertListItem>) {
        if (listData.isEmpty()) onlineAlertListView?.hideTopLine()
        else onlineAlertListView?.showTopLine()
    }

    override fun refreshList(token: String) {
        onlineAlertListView?.clearAllDataAdapter()
        loadListOnlineAlert(token)
    }

    override fun onDestroyView() {
        onlineAlertListView = null
    }


}
