package com.alvevel.ui.screens.account.changepassword.presenter

import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.account.changepassword.passiveView.IChangePasswordView

/**
 * Loads the account data, then registers or changes the e-mail address and password with what the
 * view holds.
 */
interface IChangePasswordPresenter : IPresenter<IChangePasswordView> {
    /**
     * Asks the server for the account and picks the form: first registration or change.
     */
    fun initData()

    /**
     * Checks the form and sends it; an invalid field is reported to the view instead.
     */
    fun onChangeEmailPassword()
}
