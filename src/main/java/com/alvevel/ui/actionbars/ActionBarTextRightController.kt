/*
 * setUpViews sets up the "See all" text button from the view that findViews stored. The
 * isGoToGalleryShown flag keeps the button's visibility whether hideGoToGallery is called before
 * or after the views exist. The flag only goes from true to false, because no method shows the
 * button again.
 */
package com.alvevel.ui.actionbars

import android.view.View
import android.widget.TextView
import com.alvevel.R
import com.alvevel.interfaces.ActionBarActionHandle
import com.base.actionBar.AppActionBarController
import com.base.actionBar.info.ActionbarRightHandler

/**
 * Back button, title and the text "See all" on the right (actionbarRight), which hands
 * ACTION_GO_TO_GALLERY to the page's doAction; hideGoToGallery takes it away.
 */
class ActionBarTextRightController(actionHandle: ActionBarActionHandle) : AppActionBarController(actionHandle),
    ActionbarRightHandler {
    override val actionBarLayout: Int = R.layout.actionbar_text_right

    private var rightView: TextView? = null
    private var isGoToGalleryShown = true

    override fun findViews(view: View) {
        super.findViews(view)
        rightView = view.findViewById(R.id.actionbarRight)
    }

    override fun setUpViews() {
        super.setUpViews()
        // Here getRightResource returns a string resource, so it is passed to setText rather than
        // used as a drawable.
        rightView?.setText(getRightResource())
        rightView?.setOnClickListener { onRightHandled() }
        showGoToGallery()
    }

    fun hideGoToGallery() {
        isGoToGalleryShown = false
        showGoToGallery()
    }

    override fun getRightResource(): Int = R.string.actionbar_see_all

    override fun onRightHandled(): Boolean {
        actionHandle.doAction(ACTION_GO_TO_GALLERY)
        return true
    }

    private fun showGoToGallery() {
        rightView?.visibility = if (isGoToGalleryShown) View.VISIBLE else View.INVISIBLE
    }

    companion object {
        const val ACTION_GO_TO_GALLERY = 3
    }
}
