/*
 * Actions the presenter can ask of the first screen: toggling a progress dialog, opening
 * registration or the main screen, and closing itself.
 */
package com.alvevel.ui.screens.first.view

import com.alvevel.ui.models.User
import com.alvevel.ui.screens.IView
import com.alvevel.ui.screens.first.presenter.IFirstScreenPresenter

interface IFirstScreenView : IView<IFirstScreenPresenter> {
    fun showProgressDialog()
    fun hideProgressDialog()
    fun startRegisterActivity()
    fun startRegisterActivity(user: User)
    fun startRegisterProfileActivity()
    fun goToMainActivity()
    fun finishActivity()
}
