/*
 * Contract for the confirm presenter: the email check routes to a view method, and onDestroyView
 * releases the bound view.
 */
package com.alvevel.ui.screens.deactiveaccount.presenter.deactiveaccountconfirm

import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.deactiveaccount.view.deactiveaccountconfirm.DeactiveAccountConfirmView

interface IDeactiveAccountConfirmPresenter : IPresenter<DeactiveAccountConfirmView> {
    fun checkEmailForRegisterEmail(email: String)
    fun onDestroyView()
}
