/*
 * Passive view that the change-password presenter drives: it switches between two field layouts,
 * shows loading, error, invalid-input and success dialogs, fills the current email, and returns
 * the typed email and passwords as strings.
 */
package com.alvevel.ui.screens.account.changepassword.passiveView

import com.alvevel.ui.screens.IView
import com.alvevel.ui.screens.account.changepassword.presenter.IChangePasswordPresenter
import com.alvevel.ui.screens.backstage.models.UserInfoResponse

interface IChangePasswordView : IView<IChangePasswordPresenter> {
    fun showLoadingDialog()

    fun hideLoadingDialog()

    fun initChangePasswordViewFirst()

    fun initChangePasswordViewSecond()

    /**
     * Fill data
     */
    fun fillDataSuccess(data: UserInfoResponse)

    fun showErrorDialog(code: Int)

    /**
     * error is a string resource id.
     */
    fun showInvalidDialog(error: Int)

    fun showChangePasswordSuccessDialog()

    fun getNewEmail(): String

    fun showNewEmail(newEmail: String)

    fun getNewPassword(): String

    fun getConfirmPassword(): String

    fun getOldPassword(): String
}
