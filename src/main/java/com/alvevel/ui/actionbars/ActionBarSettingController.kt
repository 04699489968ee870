/*
 * setUpViews gives the settings button its icon and click handler, using the view that findViews
 * stored. The bar keeps no visibility state and never changes the button's visibility.
 */
package com.alvevel.ui.actionbars

import android.view.View
import android.widget.ImageView
import com.alvevel.R
import com.alvevel.interfaces.ActionBarActionHandle
import com.base.actionBar.AppActionBarController
import com.base.actionBar.info.ActionbarRightHandler

/**
 * Back button, title and a settings button on the right (actionbarRight), which hands
 * ACTION_SETTING to the page's doAction.
 */
class ActionBarSettingController(actionHandle: ActionBarActionHandle) : AppActionBarController(actionHandle),
    ActionbarRightHandler {
    override val actionBarLayout: Int = R.layout.actionbar_setting

    private var rightView: ImageView? = null

    override fun findViews(view: View) {
        super.findViews(view)
        rightView = view.findViewById(R.id.actionbarRight)
    }

    override fun setUpViews() {
        super.setUpViews()
        rightView?.setImageResource(getRightResource())
        // The click goes through onRightHandled, so a tap and any other caller of the
        // ActionbarRightHandler method both send ACTION_SETTING.
        rightView?.setOnClickListener { onRightHandled() }
    }

    override fun getRightResource(): Int = R.drawable.ic_actionbar_setting

    override fun onRightHandled(): Boolean {
        actionHandle.doAction(ACTION_SETTING)
        return true
    }

    companion object {
        const val ACTION_SETTING = 6
    }
}
