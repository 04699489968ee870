/*
 * Handles the form when the account's email has not been updated yet: it sends a new email
 * together with a new password. Construction prepares the view. validParams checks the email, then
 * the password, then the confirmation. buildRequest fills the lateinit fields that
 * handleResponseSuccess later writes to UserPrefs, so it must run first.
 */
package com.alvevel.ui.screens.account.changepassword.presenter

import com.base.api.BaseRequest
import com.base.utils.Utilities
import com.alvevel.R
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.account.changepassword.models.ChangeEmailRequest
import com.alvevel.ui.screens.account.changepassword.passiveView.IChangePasswordView

class ChangePasswordViewFirstHandler(
        var iChangePasswordView: IChangePasswordView
) : ChangePasswordViewHandler() {

    private lateinit var mNewEmail: String
    private lateinit var mNewPass: String

    init {
        iChangePasswordView.initChangePasswordViewFirst()
    }

    override fun validParams(): Int? {
        // Ideographic spaces count as blanks; trimming drops control characters and spaces
        val newEmail = iChangePasswordView.getNewEmail().replace("\u3000", " ").trim { it <= ' ' }
        // Puts the cleaned email back into the field. buildRequest rereads the email from the view
        // instead of reusing this local value.
        iChangePasswordView.showNewEmail(newEmail)

        val newPass = iChangePasswordView.getNewPassword()
        val confirmPass = iChangePasswordView.getConfirmPassword()
        // The Elvis chain returns the first error found. For example, an empty email yields
        // email_is_empty_message, and the password is never checked.
        return validNewEmail(newEmail) ?: validNewPass(newPass) ?: if (newPass != confirmPass) R.string.retype_password_is_not_the_same else null
    }

    override fun buildRequest(): BaseRequest {
        mNewEmail = iChangePasswordView.getNewEmail()
        val newPass = iChangePasswordView.getNewPassword()
        // The encrypted value goes into newPass and is kept for the preferences. The plain text is
        // sent separately as newOriginalPass.
        mNewPass = Utilities.encryptPassword(newPass)

        // Reads the stored password, which handleResponseSuccess writes in its encrypted form.
        val oldPass = UserPrefs.get().password
        val token = UserPrefs.get().token
        val changeEmailRequest = ChangeEmailRequest(token)
        changeEmailRequest.email = mNewEmail
        changeEmailRequest.oldPass = oldPass
        changeEmailRequest.newPass = mNewPass
        changeEmailRequest.newOriginalPass = newPass
        return changeEmailRequest
    }

    override fun handleResponseSuccess() {
        UserPrefs.get().email = mNewEmail
        // Saves the encrypted password, so the next request's oldPass matches what was sent as
        // newPass.
        UserPrefs.get().password = mNewPass
        UserPrefs.get().updateEmail = true
    }
}
