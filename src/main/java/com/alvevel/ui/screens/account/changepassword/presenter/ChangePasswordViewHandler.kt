/*
 * Defines the contract each form handler fulfils, along with checks shared between handlers.
 * Validators return a string resource id for the error message, or null when the input is valid,
 * so subclasses can chain them with the Elvis operator.
 */
package com.alvevel.ui.screens.account.changepassword.presenter

import com.base.api.BaseRequest
import com.base.utils.ValidateUtil
import com.alvevel.R
import com.alvevel.UserConst

abstract class ChangePasswordViewHandler {

    abstract fun validParams(): Int?

    abstract fun buildRequest(): BaseRequest

    abstract fun handleResponseSuccess()

    protected fun validNewEmail(newEmail: String): Int? {
        if (newEmail.isEmpty())
            return R.string.email_is_empty_message
        if (!ValidateUtil.isValidEmail(newEmail))
            return R.string.email_invalid_format
        return null
    }

    protected fun validNewPass(newPass: String): Int? {
        if (newPass.isEmpty())
            return R.string.new_password_is_empty_message
        else if (newPass.length < UserConst.MIN_PASSWORD_LENGTH || newPass.length > UserConst.MAX_PASSWORD_LENGTH)
            return R.string.password_out_of_range
        return null
    }
}
