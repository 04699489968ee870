/*
 * Checks the verification code and new password, then sends them with the email to the API. A
 * successful reply stores the email, the encrypted password and the login data, and opens the main
 * screen. The view must be bound through initPassiveView before sendCodeEmail, because all
 * feedback goes through the nullable view reference. When the context is null, sendCodeEmail
 * returns without validating or sending anything.
 */
package com.alvevel.ui.screens.checkcodeforgot

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import com.base.api.Api
import com.base.utils.DialogUtil
import com.base.utils.Utilities
import com.alvevel.R
import com.alvevel.prefers.AppPrefs
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.checkcodeforgot.model.request.SendCodeVer2Request
import com.alvevel.ui.screens.checkcodeforgot.model.response.SendCode

/**
 * The context is used for string lookups, the app version and the success toast.
 */
class CheckCodeForgotPresenter(val api: Api?, private val activity: Context?) : CheckCodeForgotContract.Presenter {

    private var checkCodeForgotView: CheckCodeForgotContract.View? = null
    private val SEND_EMAIL = "send_email"
    private var mEmail:String?=null
    override fun initPassiveView(view: CheckCodeForgotContract.View) {
        checkCodeForgotView = view;
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    }

    override fun onDestroy() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
    }

    override fun onSavedInstanceState(outState: Bundle?) {
    }

    /**
     * Checks run in order and stop at the first failure. For example, a code of only full-width
     * spaces becomes blank after replace and trim and is rejected. A 5-character or 13-character
     * password fails the range check, while 6 to 12 characters pass. With a null context every
     * input is accepted.
     */
    private fun isValidParams(codeConfirm : String, newPass:String): Boolean {
        if(activity!=null){
            // Full-width spaces count as blank input
            if (codeConfirm.replace("\u3000", " ").trim().length == 0) {
                checkCodeForgotView?.showDialogError(activity.getString(R.string.forgot_pass),activity.getString(R.string.verify_code_is_empty))
                return false
            }
            if (TextUtils.isEmpty(newPass)) {
                checkCodeForgotView?.showDialogError(activity.getString(R.string.forgot_pass),activity.getString(R.string.new_password_is_empty_message))
                return false
            }
            if (newPass.length < 6 || newPass.length > 12) {
                checkCodeForgotView?.showDialogError(activity.getString(R.string.forgot_pass),activity.getString(R.string.password_out_of_range))
                return false
            }
        }

        return true
    }

    /**
     * Shows progress, builds the request and hides progress in both the failure callback and the
     * success callback.
     */
    override fun sendCodeEmail(email: String ,codeConfirm:String,newPass:String) {
        if(activity!=null){
            mEmail = email
            if (isValidParams(codeConfirm,newPass)) {
                checkCodeForgotView?.showDialogProgress(true);
                val deviceId = Utilities.getDeviceId()
                val encryptedPassword = Utilities.encryptPassword(newPass)
                val fcmKey = AppPrefs.get().pushFCMKey ?: ""
                val versionStr = Utilities.getAppVersionName(activity)
                // The request carries both the plain and the encrypted password, along with device
                // id, login time, push key and app version.
                val body = SendCodeVer2Request(deviceId,email,codeConfirm,newPass, encryptedPassword,
                        Utilities.getLoginTime(), fcmKey, versionStr)
                api?.sendCodeForgotPass(SEND_EMAIL, body, { _, _ ->
                    checkCodeForgotView?.showDialogProgress(false);
                    checkCodeForgotView?.showDialogError(activity?.getString(R.string.forgot_pass), activity?.getString(R.string.common_error))
                }, { _, apiResponse ->
                    checkCodeForgotView?.showDialogProgress(false);
                    // The encrypted password, not the typed one, is passed on and later saved as
                    // the stored password.
                    handleCheckCodeEmailForgot(apiResponse.code, apiResponse.data, email, encryptedPassword)
                })
            }
        }


    }

    /**
     * Code 0 means success. A success reply without data returns silently after progress was
     * already hidden. Any other code is shown through the message that DialogUtil maps from that
     * code.
     */
    private fun handleCheckCodeEmailForgot(code: Int, data: SendCode?, email: String?, newPass: String?) {
        if(code==0){
            if (data==null) return;
            Toast.makeText(activity, R.string.change_password_success, Toast.LENGTH_LONG).show()
            // preExecuteData is called before authenData is read and saved with
            // saveSuccessLoginData.
            data.preExecuteData()
            UserPrefs.get().email = email
            UserPrefs.get().password = newPass
            val authenData = data.authenData
            UserPrefs.get().saveSuccessLoginData(authenData, false)
            checkCodeForgotView?.startToMain()
        }else{
            val  title = activity?.getString(R.string.common_error)
            val  errMsg = activity?.getString(DialogUtil.getMesageFromCode(code))
            checkCodeForgotView?.showDialogError(title,errMsg)
        }
    }



}
