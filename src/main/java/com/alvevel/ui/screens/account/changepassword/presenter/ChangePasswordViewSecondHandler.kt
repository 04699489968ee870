package com.alvevel.ui.screens.account.changepassword.presenter

import com.base.api.BaseRequest
import com.base.utils.Utilities
import com.alvevel.R
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.account.changepassword.models.ChangeEmailRequest
import com.alvevel.ui.screens.account.changepassword.models.ChangePasswordRequest
import com.alvevel.ui.screens.account.changepassword.passiveView.IChangePasswordView

/**
 * The form of an account whose e-mail address is already registered: the current password is
 * needed; a new e-mail address is optional (left empty, only the password changes).
 */
class ChangePasswordViewSecondHandler(
        var iChangePasswordView: IChangePasswordView
) : ChangePasswordViewHandler() {

    private var mNewEmail: String = ""
    private lateinit var mNewPass: String

    init {
        iChangePasswordView.initChangePasswordViewSecond()
    }

    override fun validParams(): Int? {
        // Ideographic spaces count as blanks, as in the first form
        val newEmail = iChangePasswordView.getNewEmail().replace("\u3000", " ").trim { it <= ' ' }
        iChangePasswordView.showNewEmail(newEmail)

        if (iChangePasswordView.getOldPassword().isEmpty())
            return R.string.old_password_is_empty_message
        val newPass = iChangePasswordView.getNewPassword()
        val confirmPass = iChangePasswordView.getConfirmPassword()
        val emailError = if (newEmail.isEmpty()) null else validNewEmail(newEmail)
        return emailError ?: validNewPass(newPass) ?: if (newPass != confirmPass) R.string.retype_password_is_not_the_same else null
    }

    override fun buildRequest(): BaseRequest {
        mNewEmail = iChangePasswordView.getNewEmail()
        val newPass = iChangePasswordView.getNewPassword()
        mNewPass = Utilities.encryptPassword(newPass)
        val oldPass = Utilities.encryptPassword(iChangePasswordView.getOldPassword())
        val token = UserPrefs.get().token
        // A new e-mail address goes with the new password; without one only the password changes
        if (mNewEmail.isEmpty() || mNewEmail == UserPrefs.get().email) {
            return ChangePasswordRequest(token, oldPass, mNewPass, newPass)
        }
        val changeEmailRequest = ChangeEmailRequest(token)
        changeEmailRequest.email = mNewEmail
        changeEmailRequest.oldPass = oldPass
        changeEmailRequest.newPass = mNewPass
        changeEmailRequest.newOriginalPass = newPass
        return changeEmailRequest
    }

    override fun handleResponseSuccess() {
        if (mNewEmail.isNotEmpty()) {
            UserPrefs.get().email = mNewEmail
        }
        UserPrefs.get().password = mNewPass
        UserPrefs.get().setUpdateEmail(true)
    }
}
