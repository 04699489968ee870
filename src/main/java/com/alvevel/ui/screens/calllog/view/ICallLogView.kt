/*
 * View contract for the tabbed call log host, used by its presenter to restyle the selected tab
 * and set action bar text.
 */
package com.alvevel.ui.screens.calllog.view

import com.alvevel.ui.screens.IView
import com.alvevel.ui.screens.calllog.presenter.ICallLogPresenter

interface ICallLogView : IView<ICallLogPresenter>{
    fun selectInCallTab()
    fun selectOutCallTab()
    fun setTextCallInActionbar()
    fun setTextCallOutActionbar()
}
