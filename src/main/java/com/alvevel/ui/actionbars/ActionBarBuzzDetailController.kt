/*
 * Wires the buzz-detail bar's right image button. findViews stores the button, and setUpViews
 * gives it the delete icon and the click handler. Each time setUpViews, showDeleteBuzzButton or
 * hideDeleteBuzzButton runs, the isDeleteShown flag sets the button's visibility. The flag is kept
 * apart from the view, so a showDeleteBuzzButton call made before the views exist is not lost:
 * setUpViews applies it later.
 */
package com.alvevel.ui.actionbars

import android.view.View
import android.widget.ImageView
import com.alvevel.R
import com.alvevel.interfaces.ActionBarActionHandle
import com.base.actionBar.AppActionBarController
import com.base.actionBar.info.ActionbarRightHandler

/**
 * Back button, title and a delete button on the right (actionbarRight), which hands
 * ACTION_DELETE_BUZZ to the page's doAction. The delete button shows only after
 * showDeleteBuzzButton (on the user's own buzz).
 */
class ActionBarBuzzDetailController(actionHandle: ActionBarActionHandle) : AppActionBarController(actionHandle),
    ActionbarRightHandler {
    override val actionBarLayout: Int = R.layout.actionbar_buzz_detail

    private var rightView: ImageView? = null
    private var isDeleteShown = false

    override fun findViews(view: View) {
        super.findViews(view)
        rightView = view.findViewById(R.id.actionbarRight)
    }

    override fun setUpViews() {
        super.setUpViews()
        rightView?.setImageResource(getRightResource())
        rightView?.setOnClickListener { onRightHandled() }
        showDeleteButton()
    }

    fun showDeleteBuzzButton() {
        isDeleteShown = true
        showDeleteButton()
    }

    fun hideDeleteBuzzButton() {
        isDeleteShown = false
        showDeleteButton()
    }

    override fun getRightResource(): Int = R.drawable.ic_actionbar_delete

    override fun onRightHandled(): Boolean {
        actionHandle.doAction(ACTION_DELETE_BUZZ)
        return true
    }

    private fun showDeleteButton() {
        // INVISIBLE rather than GONE keeps the button's space in the layout while it is hidden.
        rightView?.visibility = if (isDeleteShown) View.VISIBLE else View.INVISIBLE
    }

    companion object {
        const val ACTION_DELETE_BUZZ = 8
    }
}
