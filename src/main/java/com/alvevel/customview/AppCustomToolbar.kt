/*
 * A FrameLayout whose action bar content and behaviour come from an AppActionBarController, taken
 * from the layout passed to init. init must run before setTitle, because the lateinit controller
 * is only assigned there.
 */
package com.alvevel.customview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.base.actionBar.AppActionBarController
import com.alvevel.interfaces.ActionBarContent
import com.alvevel.interfaces.AppActionBarLayout

class AppCustomToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr), ActionBarContent {

    lateinit var actionBarController: AppActionBarController

    override fun setTitle(title: String) {
        actionBarController.setTitle(title)
    }

    override fun init(actionBarContent: AppActionBarLayout) {
        actionBarController = actionBarContent.actionBarController
        inflateActionBarView()
    }

    private fun inflateActionBarView() {
        // The layout is inflated first so that findViews can locate the new children before
        // setUpViews configures them.
        View.inflate(context, actionBarController.actionBarLayout, this)
        actionBarController.findViews(this)
        actionBarController.setUpViews()
    }
}
