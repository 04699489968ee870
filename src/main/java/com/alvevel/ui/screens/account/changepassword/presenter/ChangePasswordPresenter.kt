/*
 * Drives a screen where a signed-in user changes their email and password, keeping the passive
 * view and the network calls apart. After initPassiveView stores the view, initData loads the
 * user's info and uses its isUpdateEmail flag to choose a ChangePasswordViewHandler.
 * onChangeEmailPassword has that handler validate the input and build a request. The request's
 * type picks the endpoint, and on success the handler saves its own changes before the success
 * dialog appears. All view calls use safe calls, so callbacks that arrive after onDestroy do
 * nothing.
 */
package com.alvevel.ui.screens.account.changepassword.presenter

import android.os.Bundle

import com.base.api.Api
import com.base.api.ApiResponse
import com.base.api.errors.BaseError
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.account.changepassword.models.ChangeEmailRequest
import com.alvevel.ui.screens.account.changepassword.models.ChangePasswordRequest
import com.alvevel.ui.screens.account.changepassword.passiveView.IChangePasswordView
import com.alvevel.ui.screens.backstage.models.UserInfoRequest
import com.alvevel.ui.screens.backstage.models.UserInfoResponse

class ChangePasswordPresenter(
        private val mApi: Api?
) : IChangePasswordPresenter {

    private var iChangePasswordView: IChangePasswordView? = null
    private var mChangePasswordViewHandler: ChangePasswordViewHandler? = null
    /**
     * Assigned only from a successful user-info load, where the code is always 0, so the error
     * dialog for a missing handler always receives 0.
     */
    private var mResponseCode = 0

    companion object {
        /**
         * Keys passed as the first argument of each Api call, one per kind of request.
         */
        const val LOADER_ID_USER_INFO = "loader_id_user_info"
        const val LOADER_ID_CHANGE_EMAIL = "loader_id_change_email"
        const val LOADER_ID_CHANGE_PASSWORD = "loader_id_change_password"
    }

    override fun initPassiveView(passiveView: IChangePasswordView) {
        iChangePasswordView = passiveView
    }

    override fun onCreate(savedInstanceState: Bundle?) {

    }

    override fun initData() {
        getUserInfo()
    }

    private fun getUserInfo() {
        val token = UserPrefs.get().token
        val userInfoRequest = UserInfoRequest(token)
        iChangePasswordView?.showLoadingDialog()
        // The error callback only hides the spinner and shows no message. Success needs both code
        // 0 and non-null data.
        mApi?.userInfo(LOADER_ID_USER_INFO, userInfoRequest,
                { _: String, _: BaseError ->
                    iChangePasswordView?.hideLoadingDialog()
                },
                { _: String, response: ApiResponse<UserInfoResponse> ->
                    iChangePasswordView?.hideLoadingDialog()
                    val code = response.code
                    val data = response.data
                    if (code == 0 && data != null) {
                        handleUserInfo(code, data)
                    } else {
                        // Also reached when code is 0 but data is null, which shows an error
                        // dialog for code 0.
                        iChangePasswordView?.showErrorDialog(code)
                    }
                }
        )
    }

    private fun handleUserInfo(code: Int, userInfoResponse: UserInfoResponse) {
        userInfoResponse.isFullData = true
        userInfoResponse.updateData()
        // Stores the code before the handler is chosen, so onChangeEmailPassword can report it if
        // no handler exists.
        mResponseCode = code

        // false picks the first handler and true picks the second. If the view is already null,
        // the handler stays null.
        setChangePasswordHandler(userInfoResponse.isUpdateEmail)
        iChangePasswordView?.fillDataSuccess(userInfoResponse)
    }

    private fun setChangePasswordHandler(isUpdateEmail: Boolean) {
        mChangePasswordViewHandler = if (!isUpdateEmail)
            iChangePasswordView?.let {
                ChangePasswordViewFirstHandler(it)
            }
        else
            iChangePasswordView?.let {
                ChangePasswordViewSecondHandler(it)
            }
    }

    /**
     * Despite its name, this checks the handler and not the view.
     */
    private fun isChangePasswordViewNull() = mChangePasswordViewHandler == null

    override fun onSavedInstanceState(outState: Bundle?) {

    }

    override fun onDestroy() {
        // Only the presenter's reference is cleared. A handler keeps its own reference to the
        // view.
        iChangePasswordView = null
    }

    override fun onChangeEmailPassword() {
        // The handler is missing when user info has not loaded, has failed, or the view was null
        // at that point.
        if (isChangePasswordViewNull()) {
            iChangePasswordView?.showErrorDialog(mResponseCode)
            return
        }
        // validParams returns a string resource id for the first invalid field, or null. Any id
        // stops the request here.
        mChangePasswordViewHandler?.validParams()?.let { errString ->
            iChangePasswordView?.showInvalidDialog(errString)
            return
        }
        requestChangeEmailPassword()
    }

    private fun requestChangeEmailPassword() {
        // buildRequest runs only after validation has passed, and it reads the field values from
        // the view again.
        mChangePasswordViewHandler?.also { handler ->
            val request = handler.buildRequest()
            iChangePasswordView?.showLoadingDialog()
            // The handler's request class, not a flag, decides which endpoint is called.
            if (request is ChangeEmailRequest) {
                mApi?.changeEmail(LOADER_ID_CHANGE_EMAIL, request,
                        { _: String, _: BaseError ->
                            iChangePasswordView?.hideLoadingDialog()
                        },
                        { _: String, response: ApiResponse<String> ->
                            iChangePasswordView?.hideLoadingDialog()
                            val code = response.code
                            if (code == 0)
                                handleChangeEmail(handler)
                            else
                                iChangePasswordView?.showErrorDialog(code)
                        }
                )
            } else if (request is ChangePasswordRequest) {
                mApi?.changePassword(LOADER_ID_CHANGE_PASSWORD, request,
                        { _: String, _: BaseError ->
                            iChangePasswordView?.hideLoadingDialog()
                        },
                        { _: String, response: ApiResponse<String> ->
                            iChangePasswordView?.hideLoadingDialog()
                            val code = response.code
                            if (code == 0)
                                // Both endpoints share the same success path.
                                handleChangeEmail(handler)
                            else
                                iChangePasswordView?.showErrorDialog(code)
                        }
                )
            }
        }
    }

    private fun handleChangeEmail(changePasswordViewHandler: ChangePasswordViewHandler) {
        // The handler's local updates run before the success dialog is shown.
        changePasswordViewHandler.handleResponseSuccess()
        iChangePasswordView?.showChangePasswordSuccessDialog()
    }
}
