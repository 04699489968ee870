/*
 * Drives sign-up in review mode: register shows a loading view and calls api.signUp, and a
 * successful response with data is stored in UserPrefs and ReviewPrefs and tracked through
 * AdjustSdk. A second call, api.updateUserInfo, then sets the typed username. When that call
 * reports code 0, the name and returned flags are saved and the view moves to the main screen. The
 * view is attached by initPassiveView and cleared by onDestroyView, and every view call goes
 * through a safe call.
 */
package com.alvevel.ui.screens.register.presenter

import android.os.Bundle
import com.base.api.Api
import com.alvevel.adjust.AdjustSdk
import com.alvevel.prefers.AppPrefs
import com.alvevel.prefers.ReviewPrefs
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.editprofile.model.UserInfoUpdateRequest
import com.alvevel.ui.screens.editprofile.model.UserInfoUpdateRespone
import com.alvevel.ui.screens.register.model.SignUpRequest
import com.alvevel.ui.screens.register.model.SignUpResponse
import com.alvevel.ui.screens.register.view.IRegisterReviewModeView

class RegisterReviewModePresenter(private val api: Api?) : IRegisterReviewModePresenter {

    /**
     * Callbacks that arrive after onDestroyView reach no view, because this is null by then and
     * each use is a safe call.
     */
    private var iRegisterView: IRegisterReviewModeView? = null

    companion object {
        /**
         * Identifiers passed as the first argument of the matching api calls.
         */
        const val SIGN_UP_REQUEST_ID = "sign_up_request_id"
        const val UPDATE_USER_INFO_REQUEST_ID = "update_user_info_request_id"
    }

    /**
     *signup review mode
     */
    override fun register(username : String) {
        val signUpRequest = SignUpRequest(null, "", 0, "1.3")

        iRegisterView?.showLoadingView()
        // The first callback only hides the loading view; the second one branches on res.code.
        api?.signUp(SIGN_UP_REQUEST_ID, signUpRequest,{ id, vo ->
            iRegisterView?.hiddenLoadingView()
        },{ id, res ->
            when(res.code) {
                0 -> {
                    val response = res.data
                    if (response == null) {
                        iRegisterView?.hiddenLoadingView()
                    } else {
                        // The loading view stays visible here and is hidden only when the
                        // updateUserInfo callbacks run, so a single loading state spans both
                        // requests.
                        handleSignUpResponse(response, username)
                    }
                }
                // 2: the entered data has a wrong format
                2 -> {
                    iRegisterView?.hiddenLoadingView()
                    iRegisterView?.showDialogWrongDataFormat()
                }
                else -> {
                    iRegisterView?.hiddenLoadingView()
                    iRegisterView?.showDialogCallApiError(res.code)
                }
            }
        })
    }

    private fun handleSignUpResponse(signUpResponse: SignUpResponse, username: String) {
        UserPrefs.get().newlyAccount = true
        // The login data is saved before updateUserInfo runs, because that request takes its token
        // from UserPrefs.get().token.
        UserPrefs.get().saveSuccessLoginData(signUpResponse.executeData(), true)
        UserPrefs.get().password = signUpResponse.passWord ?: ""
        UserPrefs.get().email = signUpResponse.email
        ReviewPrefs.get().saveSettingReviewMode(signUpResponse)

        AdjustSdk.trackEvent(AdjustSdk.TRACK_REGISTER_GLASS)
        updateUserInfo(username)
    }

    private fun updateUserInfo(pName : String){
        val request = UserInfoUpdateRequest()
        request.token = UserPrefs.get().token
        request.userName = pName
        request.region = 0
        api?.updateUserInfo(UPDATE_USER_INFO_REQUEST_ID, request, {
            id, vo -> iRegisterView?.hiddenLoadingView()
        }, { _, res ->
            iRegisterView?.hiddenLoadingView()
            handleUpdateUserInfo(res.code, res.data, pName)
        })
    }

    private fun handleUpdateUserInfo(code : Int,  updateResponse : UserInfoUpdateRespone?, pName: String){
        if (code == 0) {
            UserPrefs.get().userName = pName

            // The stored flag is checked before it is overwritten below. A stored null or 2 tracks
            // the finish event and a stored 1 does not, so the event depends on the flag from
            // before this update.
            if (UserPrefs.get().finishRegister == null || UserPrefs.get().finishRegister != 1)
                AdjustSdk.trackEvent(AdjustSdk.TRACK_FINISH_REGISTER)

            // When no response data comes back, the three flags keep their previous values, but
            // the screen still moves to the main activity.
            if (updateResponse != null) {
                UserPrefs.get().finishRegister = updateResponse.finishRegisterFlag
                UserPrefs.get().ageVerification = updateResponse.verificationFlag
                UserPrefs.get().loginBonusImageId = updateResponse.loginBonusImgId
            }
            AppPrefs.get().showTimelineNotice = true
            iRegisterView?.goToMainActivity()
        } else {
            // A non-zero code shows an error dialog and keeps the user on this screen; the sign-up
            // data saved earlier stays in the prefs.
            iRegisterView?.showDialogCallApiError(code)
        }
    }

    /**
     * Other override in interface
     */

    override fun initPassiveView(view: IRegisterReviewModeView) {
        iRegisterView = view
    }

    override fun onDestroyView() {
        iRegisterView = null
    }

    override fun onCreate(bundle: Bundle?) {

    }

    override fun onSavedInstanceState(outState: Bundle?) {

    }

    override fun onDestroy() {

    }
}
