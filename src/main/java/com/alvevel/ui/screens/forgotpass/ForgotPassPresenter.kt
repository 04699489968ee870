/*
 * Validates an email and asks the API to send a password-reset code, reporting each outcome to the
 * attached view. The view must be attached with initPassiveView before sendEmailGetCode; before
 * that, every view call is a null-safe no-op. The email from the last request is kept in mEmail so
 * a successful response can pass it on to the confirm dialog.
 */
package com.alvevel.ui.screens.forgotpass

import android.content.Context
import android.os.Bundle
import android.view.View
import com.base.api.Api
import com.base.utils.Utilities
import com.alvevel.R
import com.alvevel.ui.screens.forgotpass.model.request.SendEmailVer2Request

class ForgotPassPresenter(val api: Api?, private val activity: Context?):
    ForgotPassContract.Presenter {

    private var forgotPassView: ForgotPassContract.View? = null
    private var mEmail: String? = null
    private val SEND_EMAIL: String = "send_email"


    override fun initPassiveView(view: ForgotPassContract.View) {
        this.forgotPassView = view
    }

    /**
     * Checks run in order and stop at the first failure, each showing its own error: blank, then
     * format, then more than 150 characters. With a null context no check runs and the result is
     * true.
     */
    private fun isValidParams(email: String): Boolean {
        if (activity != null) {
            // full-width spaces count as blank
            if (email.replace("\u3000", " ").trim().isEmpty()) {
                forgotPassView?.showDialogError(activity.getString(R.string.forgot_pass), activity.getString(R.string.email_is_empty))
                return false
            }

            if (!Utilities.isValidEmail(email)) {
                forgotPassView?.showDialogError(activity.getString(R.string.forgot_pass), activity.getString(R.string.email_invalid_format))
                return false
            }

            // maximum email length
            if (email.length > 150) {
                val msgLength = activity.getString(R.string.email_length_must_than, 150)
                forgotPassView?.showDialogError(activity.getString(R.string.forgot_pass), msgLength)
                return false
            }
        }

        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    }

    override fun onSavedInstanceState(outState: Bundle?) {
    }

    override fun sendEmailGetCode(email: String) {
        if (activity == null) {
            return
        }

        // Stored before validation, so it holds the last entered value even when that value is
        // rejected.
        mEmail = email
        if (isValidParams(email)) {
            forgotPassView?.showDialogProgress (true)

            val request = SendEmailVer2Request(email)
            // Both callbacks hide the progress dialog; only the second passes the response code
            // on.
            api?.sendCodeEmail(SEND_EMAIL, request, {
                _, _ -> forgotPassView?.showDialogProgress (false)
            }, {
                _, apiResponse -> forgotPassView?.showDialogProgress (false)
                handleSendCodeEmailForgot(apiResponse.code)
            })
        }
    }

    private fun handleSendCodeEmailForgot(code: Int) {
        // Zero means the code was sent: the confirm dialog gets the stored email. Any other value,
        // such as 3, goes to showDialogCode unchanged.
        if (code == 0) {
            forgotPassView?.showDialogConfirm(mEmail)
        } else {
            forgotPassView?.showDialogCode(code)
        }
    }

    override fun onDestroy() {
    }
}
