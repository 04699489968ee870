/*
 * Supplies only its layout; all other behaviour comes unchanged from AppActionBarController.
 */
package com.alvevel.ui.actionbars

import com.alvevel.R
import com.alvevel.interfaces.ActionBarActionHandle
import com.base.actionBar.AppActionBarController

/**
 * Back button and title.
 */
class ActionBarOnlyBackController(actionHandle: ActionBarActionHandle) : AppActionBarController(actionHandle) {
    override val actionBarLayout: Int = R.layout.actionbar_only_back
}
