/*
 * Checks an email and password, sends an email login request through Api and, when the server
 * answers with code 0, writes the credentials and returned settings to the preference stores and
 * moves the view on. initPassiveView must run first: every dialog, progress and navigation call
 * goes through the optional view and is skipped while it is null. loginWithEmail keeps the raw
 * email and password in mEmail and mPass, and saveSuccessLoginData reads them back once the
 * request succeeds. Any failed check shows one error dialog and stops there, so nothing is sent.
 */
package com.alvevel.ui.screens.loginemail

import android.content.Context
import android.os.Bundle
import android.view.View
import com.base.api.Api
import com.base.utils.DialogUtil
import com.base.utils.Utilities
import com.alvevel.R
import com.alvevel.prefers.AppPrefs
import com.alvevel.prefers.ReviewPrefs
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.first.model.LoginResponse
import com.alvevel.ui.screens.loginemail.model.request.LoginByEmailVer2Request

/**
 * Both constructor arguments are nullable, and with a null activity loginWithEmail returns without
 * doing anything.
 */
class LoginEmailPresenter(val api: Api?, private val activity: Context?) : LoginEmailContract.Presenter {
    private var loginEmailView: LoginEmailContract.View? = null
    /**
     * Sent as the first argument of each api.loginWithEmail call.
     */
    private val LOGIN_WITH_EMAIL = "login_with_email"
    /**
     * Hold the most recent attempted credentials until a successful response writes them to
     * UserPrefs.
     */
    private var mEmail: String? = null
    private var mPass: String? = null

    override fun initPassiveView(view: LoginEmailContract.View) {
        loginEmailView = view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

    }

    /**
     * Checks run in order and stop at the first failure, which shows one dialog, so an empty email
     * is reported before any password problem.
     */
    private fun isValidParams(email: String, passWord: String): Boolean {
        if (activity == null) {
            return true
        }
        // Full-width spaces count as blank input
        if (email.replace("　", " ").trim().length == 0) {
            loginEmailView?.showDialogError(activity!!.getString(R.string.login),
                    activity!!.getString(R.string.email_is_empty))
            return false
        } else if (!Utilities.isValidEmail(email)) {
            loginEmailView?.showDialogError(activity!!.getString(R.string.login),
                    activity!!.getString(R.string.email_invalid_format))
            return false
        } else if (email.length > 150) {
            val msgErr = activity!!.getString(R.string.email_length_must_than, 150)
            loginEmailView?.showDialogError(activity!!.getString(R.string.login), msgErr)
            return false
        } else if (passWord.length == 0) {
            val msgErr = activity!!.getString(R.string.error_empty_pass)
            loginEmailView?.showDialogError(activity!!.getString(R.string.login), msgErr)
            return false
        } else if (passWord.length < 6 || passWord.length > 12) {
            var msgErr = activity!!.getString(R.string.password_length_must_than)
            msgErr = String.format(msgErr, 6, 12)
            loginEmailView?.showDialogError(activity!!.getString(R.string.login), msgErr)
            return false
        }
        return true
    }

    override fun onSavedInstanceState(outState: Bundle?) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {

    }

    override fun loginWithEmail(email: String, passWord: String) {
        if (activity == null) {
            return
        }
        mEmail = email
        mPass = passWord
        if (isValidParams(email, passWord)) {
            // The progress dialog appears only after validation passes, and both callbacks hide
            // it.
            loginEmailView?.showDialogProgress(true)
            val request = LoginByEmailVer2Request(email, Utilities.encryptPassword(passWord), Utilities.getAppVersionName(activity!!))
            api?.loginWithEmail(LOGIN_WITH_EMAIL, request, { _, _ ->
                loginEmailView?.showDialogProgress(false)
            }, { _, it ->
                loginEmailView?.showDialogProgress(false)
                // Code 0 means success, and any other code is turned into a message resource by
                // DialogUtil.
                if (it.code == 0) {
                    handleLoginEmailResponse(it.data)
                } else {
                    loginEmailView?.showDialogError(activity!!.getString(R.string.login_failed_dialog_title),
                            activity!!.getString(DialogUtil.getMesageFromCode(it.code)))
                }
            })

        }
    }

    private fun handleLoginEmailResponse(loginResponse: LoginResponse?) {
        // Runs only on a non-null response, before anything is saved.
        loginResponse?.preExcuteData()
        saveSuccessLoginData(loginResponse, true)
    }

    private fun saveSuccessLoginData(loginResponse: LoginResponse?, isFirstLogin: Boolean) {
        // The stored password goes through the same encryptPassword call used for the request.
        mPass?.let { UserPrefs.get().setPassword(Utilities.encryptPassword(it)) }
        mEmail?.let { UserPrefs.get().setEmail(it) }
        val authenData = loginResponse?.authenData
        // Time and point settings need authenData, review mode needs only a response, and the view
        // is moved on even when the response is null.
        if (authenData != null) {
            UserPrefs.get().saveSuccessLoginData(authenData, isFirstLogin)
            AppPrefs.get().saveTimeSetting(authenData)
            AppPrefs.get().savePointSetting(authenData)
        }
        loginResponse?.let { ReviewPrefs.get().saveSettingReviewMode(it) }
        loginEmailView?.startLoadDirtyWord()
        loginEmailView?.startMain()
    }

    override fun onDestroy() {

    }

}
