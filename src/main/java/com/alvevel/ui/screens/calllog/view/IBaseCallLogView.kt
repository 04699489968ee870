/*
 * View contract for one call log list page: its presenter toggles a refresh indicator, updates
 * call status flags for a given user, and clears or replaces the shown entries.
 */
package com.alvevel.ui.screens.calllog.view

import com.alvevel.ui.screens.IView
import com.alvevel.ui.screens.calllog.model.CallLog
import com.alvevel.ui.screens.calllog.presenter.IBaseCallLogPresenter
import java.util.ArrayList

interface IBaseCallLogView : IView<IBaseCallLogPresenter> {
    fun showRefreshingIcon()
    fun hiddenRefreshingIcon()
    fun updateStatusCall(userId: String, calling: Boolean, voiceCallWaiting: Boolean, videoWaiting: Boolean)
    fun clearList()
    fun updateCallLogList(data: ArrayList<CallLog>)
}
