/*
 * Tracks which of two call-log tabs is selected and pushes the matching tab and action-bar title
 * to the view. selectedTab(index) stores the index and onViewCreated replays it. onPageSelected
 * only highlights the tab for the page shown and leaves the stored index unchanged.
 */
package com.alvevel.ui.screens.calllog.presenter

import android.os.Bundle

import com.alvevel.R
import com.alvevel.extensions.appContext
import com.alvevel.ui.screens.calllog.view.ICallLogView

class CallLogPresenter : ICallLogPresenter {

    private var iCallLogView: ICallLogView? = null

    private var CALL_IN_INDEX = 0

    private val CALL_OUT_INDEX = 1

    override fun initPassiveView(view: ICallLogView) {
        this.iCallLogView = view
    }

    var selectedTab = CALL_IN_INDEX

    override fun selectedTab(index: Int) {
        this.selectedTab = index
    }

    override fun getTitle(): String {
        return appContext.getString(R.string.call_log_title)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
    }

    override fun onSavedInstanceState(outState: Bundle?) {
    }

    override fun onViewCreated() {
        if (selectedTab == CALL_IN_INDEX) {
            iCallLogView?.selectInCallTab()
        } else if (selectedTab == CALL_OUT_INDEX) {
            iCallLogView?.selectOutCallTab()
        }
        // Only index 0 gets the in-call title; any other value, such as 5, gets the out-call
        // title, even though no tab was selected above.
        if (selectedTab == CALL_IN_INDEX) {
            iCallLogView?.setTextCallInActionbar()
        } else {
            iCallLogView?.setTextCallOutActionbar()
        }
    }

    override fun onPageSelected(position: Int) {
        if (position == CALL_IN_INDEX) {
            iCallLogView?.selectInCallTab()
        } else if (position == CALL_OUT_INDEX) {
            iCallLogView?.selectOutCallTab()
        }
    }

    override fun onDestroyView() {
        iCallLogView = null
    }

    override fun onDestroy() {

    }
}
