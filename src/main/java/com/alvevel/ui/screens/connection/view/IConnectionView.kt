/*
 * Contract through which the connection presenter drives its screen: tab titles and selection,
 * list contents and per-user call status, empty, refresh and error states, and starting voice or
 * video calls.
 */
package com.alvevel.ui.screens.connection.view

import com.alvevel.ui.screens.IView
import com.alvevel.ui.screens.connection.model.response.PeopleConnection
import com.alvevel.ui.screens.connection.presenter.IConnectionPresenter

interface IConnectionView : IView<IConnectionPresenter> {
    fun setTitleText(title: String)
    fun showTabTitle(leftTitle: String, rightTitle: String)
    fun showGuideText(textId: Int)
    fun updateListType(type: Int)
    fun clearList()
    fun updateList(list: ArrayList<PeopleConnection>)
    fun updateStatusCall(userId: String, inCall: Boolean, voiceCallWaiting: Boolean, videoWaiting: Boolean)
    fun showEmptyText(textId: Int)
    fun hideEmptyText()
    /**
     * Lets the presenter read the number of rows currently shown.
     */
    fun getListCount(): Int
    fun showRefreshing(isRefreshing: Boolean)
    fun showErrorDialog(errorId: Int)
    fun choiceTab(isTabLeft: Boolean)
    fun executeVideoCall(userId: String)
    fun executeVoiceCall(userId: String)
}
