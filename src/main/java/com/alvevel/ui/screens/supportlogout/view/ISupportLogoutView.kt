/*
 * Lists the progress and navigation actions that the support-logout presenter can ask its screen
 * to perform.
 */
package com.alvevel.ui.screens.supportlogout.view

import com.alvevel.ui.models.User
import com.alvevel.ui.screens.IView
import com.alvevel.ui.screens.supportlogout.presenter.ISupportLogoutPresenter

interface ISupportLogoutView : IView<ISupportLogoutPresenter> {
    fun hideProgressDialog()
    fun showProgressDialog()
    fun startRegisterActivity(user: User)
    fun goToMainActivity()
}
