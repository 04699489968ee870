/*
 * Contract for the tabbed call-log host presenter: the title, tab selection, page-change callbacks
 * and releasing the view.
 */
package com.alvevel.ui.screens.calllog.presenter

import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.calllog.view.ICallLogView

interface ICallLogPresenter : IPresenter<ICallLogView> {
    fun getTitle(): String
    fun selectedTab(index: Int)
    fun onViewCreated()
    fun onPageSelected(position: Int)
    fun onDestroyView()
}
