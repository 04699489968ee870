/*
 * Declares the calls the call settings view makes on its presenter: lifecycle forwarding, switch
 * and appeal-list changes, comment length updates and a final save with the comment text.
 */
package com.alvevel.ui.screens.callsetting.presenter

import android.app.Activity
import android.os.Bundle

import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.callsetting.view.CallSettingAlvevelFragment
import com.alvevel.ui.screens.callsetting.view.ICallSettingView

interface ICallSettingPresenter : IPresenter<ICallSettingView> {

    fun updateAccessPage()

    fun onPause()

    fun onResume()

    fun onActivityCreated(savedInstanceState: Bundle?)

    fun onDestroyView()

    fun onCheckableViewChanged(viewType: CallSettingAlvevelFragment.Companion.VIEW_TYPE, isChecked: Boolean)

    /**
     * position is the row index that AppealAvailableAdapter passes along with the new checked
     * state.
     */
    fun onAppealAvailableChecked(position: Int, isChecked: Boolean)

    fun onAppealTimeSelected(position: Int)

    fun onAppealCommentChanged(count: Int)

    fun save(appealComment: String, activity: Activity)
}
