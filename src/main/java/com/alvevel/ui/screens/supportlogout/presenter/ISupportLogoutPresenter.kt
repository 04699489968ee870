/*
 * Declares what the support-logout presenter offers: re-login with stored credentials and building
 * the support-mail body.
 */
package com.alvevel.ui.screens.supportlogout.presenter

import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.supportlogout.view.ISupportLogoutView

interface ISupportLogoutPresenter : IPresenter<ISupportLogoutView> {
    fun autoLogin()
    fun initMailContent(): String?
}
