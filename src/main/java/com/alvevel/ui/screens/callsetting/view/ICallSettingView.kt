/*
 * Lists the calls a call-settings presenter makes on its screen. They cover the appeal-time
 * spinner, the checkbox states, the availability panel and grid, the comment text and counter, the
 * loading indicator, dialogs, the keyboard and navigation. The presenter type is fixed through
 * IView's type parameter.
 */
package com.alvevel.ui.screens.callsetting.view

import com.alvevel.ui.screens.IView
import com.alvevel.ui.screens.callsetting.presenter.ICallSettingPresenter
import java.util.ArrayList

interface ICallSettingView : IView<ICallSettingPresenter> {
    fun enableAppealTime(selection: Int)
    fun disableAppealTime()
    fun showIsCallWaiting(isChecked: Boolean)
    fun showIsVideoWaiting(isChecked: Boolean)
    fun expandAvailableTime()
    fun collapseAvailableTime()
    fun updateAcceptIncomingCallText(textId: Int, colorId: Int)
    fun updateAppealComment(text: String)
    fun updateAppealCommentCount(count: Int)
    fun showDataLoading()
    /**
     * Takes one Boolean per grid cell, which the fragment passes to its availability adapter.
     */
    fun updateAvailableTimeList(list: ArrayList<Boolean>)
    fun updateAllTimeAvailableState(isChecked: Boolean)
    fun updateAppealTimeSelection(position: Int)
    fun changeCallWaitingTime(text: String)
    fun showCallWaitingTime()
    fun hideCallWaitingTime()
    fun hideDataLoading()

    fun showVerifiedAgeDialog()

    fun hideSoftKeyboard()

    fun back()

    fun onDone(isApprove: Boolean)

    fun showToolTip()
    fun setIsShowDisableView(isShowDisableView: Boolean)
}
