package com.alvevel.ui.actionbars

import android.view.Gravity
import com.alvevel.R
import com.alvevel.interfaces.ActionBarActionHandle
import com.base.actionBar.AppActionBarController
import com.base.navigation.NavigationManager

/**
 * The bar of a web page. On the left either a back button, which hands back to the page's doBack
 * (setUpBackIconLeft), or a close button, which takes the page off the navigation it was shown in
 * (setUpIconLeft). hideMenuLeft and centerTitle make a bar with just a centred title.
 */
class ActionBarWebViewController(actionHandle: ActionBarActionHandle) : AppActionBarController(actionHandle) {
    override val actionBarLayout: Int = R.layout.actionbar_web_view

    private var navigationManager: NavigationManager? = null
    private var isCloseIcon = false

    fun setNavigationManager(navigationManager: NavigationManager) {
        this.navigationManager = navigationManager
    }

    fun setUpBackIconLeft() {
        isCloseIcon = false
        showLeft()
    }

    fun setUpIconLeft() {
        isCloseIcon = true
        showLeft()
    }

    fun hideMenuLeft() {
        hideButtonBack()
    }

    fun centerTitle() {
        titleView?.gravity = Gravity.CENTER
    }

    override fun getLeftResource(): Int =
        if (isCloseIcon) R.drawable.ic_actionbar_close else R.drawable.ic_actionbar_back

    override fun onLeftHandled(): Boolean {
        val navigation = navigationManager
        return if (isCloseIcon && navigation != null) navigation.goBack() else actionHandle.doBack()
    }
}
