package com.alvevel.ui.actionbars

import android.view.View
import android.widget.ImageView
import com.alvevel.R
import com.alvevel.interfaces.ActionBarActionHandle
import com.base.actionBar.AppActionBarController
import com.base.actionBar.info.ActionbarRightHandler

/**
 * The chat's bar: back button, the partner's name as title (tapping it hands ACTION_PROFILE to the
 * page), a memo button (ACTION_MEMO) and a more button on the right (ACTION_MORE).
 */
class ActionBarChatController(actionHandle: ActionBarActionHandle) : AppActionBarController(actionHandle),
    ActionbarRightHandler {
    override val actionBarLayout: Int = R.layout.actionbar_chat

    private var memoView: ImageView? = null
    private var rightView: ImageView? = null

    override fun findViews(view: View) {
        super.findViews(view)
        memoView = view.findViewById(R.id.actionbarMemo)
        rightView = view.findViewById(R.id.actionbarRight)
    }

    override fun setUpViews() {
        super.setUpViews()
        titleView?.setOnClickListener { actionHandle.doAction(ACTION_PROFILE) }
        memoView?.setOnClickListener { actionHandle.doAction(ACTION_MEMO) }
        rightView?.setImageResource(getRightResource())
        rightView?.setOnClickListener { onRightHandled() }
    }

    override fun getRightResource(): Int = R.drawable.ic_actionbar_more

    override fun onRightHandled(): Boolean {
        actionHandle.doAction(ACTION_MORE)
        return true
    }

    companion object {
        const val ACTION_MORE = 0
        const val ACTION_MEMO = 1
        const val ACTION_PROFILE = 4
    }
}
