package com.alvevel.ui.actionbars

import android.view.View
import com.alvevel.R
import com.alvevel.interfaces.ActionBarActionHandle
import com.base.actionBar.AppActionBarController

/**
 * Only the title: the bar of a root page, which has nothing to go back to.
 */
class ActionBarTitleOnlyController(actionHandle: ActionBarActionHandle) : AppActionBarController(actionHandle) {
    override val actionBarLayout: Int = R.layout.actionbar_title_only

    override fun setUpViews() {
        super.setUpViews()
        hideButtonBack()
    }
}
