/*
 * Loads call-log entries one page at a time for a list view, and starts voice or video calls from
 * it. loadData and refreshList clear the view and fetch from skip 0, while loadMore fetches later
 * pages as the list nears its end. All three go through loadListCallLog, which sets isRefreshing
 * and the view's spinner around the request and clears isMoreData once a page comes back empty.
 * The type comes from the arguments or the saved state, and onDestroyView cancels the request
 * tagged with that type and drops the view.
 */
package com.alvevel.ui.screens.calllog.presenter

import android.app.Activity
import android.os.Bundle

import com.base.api.Api
import com.base.api.ApiResponse
import com.base.navigation.NavigationManager
import com.alvevel.newcall.base.MyCallManager
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.calllog.model.CallLog
import com.alvevel.ui.screens.calllog.model.GetCallLogRequest
import com.alvevel.ui.screens.calllog.view.IBaseCallLogView

import java.util.ArrayList

class BaseCallLogPresenter : IBaseCallLogPresenter {
    private var iBaseCallLogView: IBaseCallLogView? = null
    private var type: Int = 0
    /**
     * Saved-state key for type, read back in onCreate so the same type is requested after
     * recreation.
     */
    private val CALL_TYPE = "key.call.type"
    private val LIST_CALL_LOG_REQUEST = "list.call.log.request"
    var isRefreshing: Boolean = false
    var isMoreData = true

    override fun initPassiveView(view: IBaseCallLogView) {
        this.iBaseCallLogView = view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        savedInstanceState?.run {
            type = savedInstanceState.getInt(CALL_TYPE)
        }
    }

    override fun onDestroy() {

    }

    override fun onSavedInstanceState(outState: Bundle?) {
        outState?.run {
            outState.putInt(CALL_TYPE, type)
        }
    }

    override fun getArguments(arguments: Bundle?) {
        // Missing arguments fall back to type 2, which equals GetCallLogRequest.TYPE_RECEIVER.
        this.type = arguments?.getInt("type.call") ?: 2
    }

    override fun loadData(api: Api?, take: Int) {
        iBaseCallLogView?.clearList()
        this.isMoreData = true
        loadListCallLog(api, 0, take, type)
    }

    override fun refreshList(api: Api?, take: Int) {
        iBaseCallLogView?.clearList()
        this.isMoreData = true
        loadListCallLog(api, 0, take, type)
    }

    override fun loadMore(api: Api?, lastVisibleItemPosition: Int, totalItemCount: Int, skip: Int, take: Int) {
        // Fires when five or fewer items remain after the last visible one, for example 20 items
        // with position 16 visible gives 4, but not while a request is running or after an empty
        // page.
        if (totalItemCount - lastVisibleItemPosition <= 5 && isMoreData && !isRefreshing) {
            loadListCallLog(api, skip, take, type)
        }
    }

    private fun loadListCallLog(api: Api?, skip: Int, take: Int, type: Int) {
        val request = GetCallLogRequest(type, skip, take)
        isRefreshing = true
        api?.let {
            iBaseCallLogView?.showRefreshingIcon()
            // The tag joins the prefix with the type, for example type 2 gives
            // "list.call.log.request2", and onDestroyView cancels this same tag.
            api.getCallLogList(LIST_CALL_LOG_REQUEST + type, request, { _, _ ->
                iBaseCallLogView?.hiddenRefreshingIcon()
                isRefreshing = false
            }, { _, apiResponse: ApiResponse<ArrayList<CallLog>> ->
                iBaseCallLogView?.hiddenRefreshingIcon()
                isRefreshing = false
                val datas = apiResponse.data
                datas?.run {
                    iBaseCallLogView?.updateCallLogList(datas)
                    // An empty page means there is nothing more to load
                    if (datas.isEmpty()) {
                        isMoreData = false
                    }
                }
            })

        }
    }

    override fun excuteVoiceCall(userId: String, activity: Activity, navigationManager: NavigationManager?) {
        navigationManager?.run {
            // Voice calls pass 0 and video calls pass 1 as the first argument. updateStatusCall
            // relays the call state back to the view, and an empty name is sent when none is
            // stored.
            MyCallManager.executeCall(0, activity, navigationManager, ::updateStatusCall, { true }, {}, {}, UserPrefs.get().userName
                    ?: "", userId)
        }
    }

    override fun excuteVideoCall(userId: String, activity: Activity, navigationManager: NavigationManager?) {
        navigationManager?.run {
            MyCallManager.executeCall(1, activity, navigationManager, ::updateStatusCall, { true }, {}, {}, UserPrefs.get().userName
                    ?: "", userId)
        }
    }

    fun updateStatusCall(userId: String, isCalling: Boolean, isVoiceCallWaiting: Boolean, isVideoWaiting: Boolean) {
        iBaseCallLogView?.updateStatusCall(userId, isCalling, isVoiceCallWaiting, isVideoWaiting)
    }

    override fun onDestroyView(api: Api?) {
        api?.cancelRequest(LIST_CALL_LOG_REQUEST + type)
        iBaseCallLogView = null
    }
}
