package com.base.actionBar

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alvevel.R
import com.alvevel.interfaces.ActionBarActionHandle
import com.base.actionBar.info.ActionbarLeftHandler

/**
 * Controls the action bar of one page. AppCustomToolbar inflates actionBarLayout, hands it to
 * findViews and then calls setUpViews. Every bar has a back button on the left (actionbarLeft),
 * which hands back to the page's doBack, and a title (actionbarTitle), which starts with the
 * page's setTitle(). Subclasses add the buttons on the right and hand their clicks to doAction.
 */
abstract class AppActionBarController(protected val actionHandle: ActionBarActionHandle) : ActionbarLeftHandler {
    /**
     * Layout resource id of the action bar
     */
    abstract val actionBarLayout: Int

    protected var leftView: ImageView? = null
    protected var titleView: TextView? = null
    private var title: String? = null
    private var isLeftHidden = false

    open fun findViews(view: View) {
        leftView = view.findViewById(R.id.actionbarLeft)
        titleView = view.findViewById(R.id.actionbarTitle)
    }

    open fun setUpViews() {
        leftView?.setOnClickListener { onLeftHandled() }
        showLeft()
        // A title set before the bar existed is kept; otherwise the page names it.
        titleView?.text = title ?: actionHandle.setTitle()
    }

    fun setTitle(title: String) {
        this.title = title
        titleView?.text = title
    }

    /**
     * Leaves the place of the back button empty (for root pages).
     */
    fun hideButtonBack() {
        isLeftHidden = true
        showLeft()
    }

    override fun getLeftResource(): Int = R.drawable.ic_actionbar_back

    override fun getLeftEmptyResource(): Int = 0

    override fun onLeftHandled(): Boolean = actionHandle.doBack()

    protected fun showLeft() {
        val left = leftView ?: return
        if (isLeftHidden) {
            left.setImageResource(getLeftEmptyResource())
            left.visibility = View.INVISIBLE
        } else {
            left.setImageResource(getLeftResource())
            left.visibility = View.VISIBLE
        }
    }

    /**
     * Called when the number of notifications changes; bars without a notification count keep as
     * they are.
     */
    open fun updateNotification() {}

    /**
     * Called when the number of unread messages changes; bars without an unread count keep as they
     * are.
     */
    open fun updateUnreadMessage() {}
}
