/*
 * Runs the splash screen's launch sequence as a chain of API calls, each started from the previous
 * call's response. onCreate clears a session saved for another server, then requests application
 * info, which stores feature flags and sends an install count on first launch. The chain then
 * checks the user's status by stored email, then the stored token, then the update-info flag, and
 * picks the first, register-profile, support-logout or main screen through mView. A login by
 * stored email and password runs only for a fully registered account. A failed application-info,
 * update-flag or user-status call shows an error dialog whose button finishes the activity.
 */
package com.alvevel.ui.screens.splash.presenter

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.base.api.Api
import com.base.api.ApiResponse
import com.base.utils.DialogUtil
import com.base.utils.Utilities
import com.alvevel.R
import com.alvevel.adjust.AdjustSdk
import com.alvevel.prefers.AppPrefs
import com.alvevel.prefers.ReviewPrefs
import com.alvevel.prefers.UserPrefs
import com.alvevel.services.GetAdvertAsync
import com.alvevel.ui.screens.first.model.LoginRequest
import com.alvevel.ui.screens.first.model.LoginResponse
import com.alvevel.ui.screens.loginemail.model.request.LoginByEmailVer2Request
import com.alvevel.ui.screens.splash.SplashContract
import com.alvevel.ui.screens.splash.models.request.GetApplicationInfoBaseRequest
import com.alvevel.ui.screens.splash.models.request.GetUpdateInfoFlagRequest
import com.alvevel.ui.screens.splash.models.request.GetUserStatusRequest
import com.alvevel.ui.screens.splash.models.request.InstallCountRequest
import com.alvevel.ui.screens.splash.models.response.GetApplicationInfo
import com.alvevel.ui.screens.splash.models.response.GetUpdateInfoFlag
import com.alvevel.ui.screens.splash.models.response.GetUserStatus

/**
 * Every request goes through api with a safe call, so with a null api nothing is sent and the
 * chain stops at that step.
 */
class SplashPresenter(private val api: Api?, private val activity: Activity) : SplashContract.Presenter {

    /**
     * Set by initPassiveView and null until then; each navigation call is skipped while it is
     * null.
     */
    private var mView: SplashContract.View? = null

    /**
     * Each of these strings is passed as the first argument of the matching Api call.
     */
    private val GET_APPLICATION_INFO = "get_application_info"
    private val GET_UPDATE_INFO_FLAG = "get_update_info_flag"
    private val LOAD_INSTALL_COUNT = "load_install_count"
    private val LOAD_GET_UPDATE_STATUS = "load_get_update_status"
    private val LOGIN_BY_EMAIL = "login_with_email"

    fun getApi(): Api? {
        return api
    }

    /**
     * Call this before onCreate, so that responses arriving later have a view to navigate with.
     */
    override fun initPassiveView(view: SplashContract.View?) {
        mView = view
    }

    // Clears the stored session when it was saved for a server other than "product"
    override fun onCreate(bundle: Bundle?) {
        if ("product" != UserPrefs.get().updateCurrentServer) {
            UserPrefs.get().isLogout = true
            UserPrefs.get().clear()
            UserPrefs.get().updateCurrentServer = "product"
        }

        // The session reset above runs before the chain starts, so a cleared token later sends
        // checkToken to the first screen.
        resetFilterTab()
        apiGetApplicationInfoRequest()
        getAdvertisingId()
    }

    /**
     * Runs on every launch; if no meetPeopleSetting is stored, null is written back and no filter
     * is set.
     */
    private fun resetFilterTab() {
        val meetPeopleSetting = AppPrefs.get().meetPeopleSetting
        meetPeopleSetting?.filter = 4
        AppPrefs.get().meetPeopleSetting = meetPeopleSetting
    }

    override fun onSavedInstanceState(outState: Bundle?) {

    }

    override fun onDestroy() {

    }

    /**
     * Runs alongside the API chain; nothing in this class waits for its result.
     */
    private fun getAdvertisingId() {
        GetAdvertAsync(activity).execute()
    }

    /**
     * A null token is sent as an empty string.
     */
    override fun apiGetUpdateInfoFlagRequest(token: String?) {
        val request = GetUpdateInfoFlagRequest(token ?: "")
        api?.loaderGetUpdateInfoFlag(GET_UPDATE_INFO_FLAG, request, { _, _ ->
            DialogUtil.showApiErrorDialog(activity, activity.getString(R.string.common_error), positiveAction = { _, _ ->
                activity.finish()
            })
        }, { _, response ->
            onResponseUpdateInfoFlag(response.code, response.data)
        })
    }

    /**
     * Codes 0, 3 and 41 continue the flow, but only code 0 refreshes the stored verification and
     * finish-register flags. The other two keep the stored flags and turn on the news notification
     * when a token exists. For example, code 41 with token "abc" and a stored finishRegister of 1
     * calls login(). Any other code shows an error dialog with that code, then finishes the
     * activity.
     */
    private fun onResponseUpdateInfoFlag(code: Int, responseData: GetUpdateInfoFlag?) {
        if(code == 0 || code == 3 || code == 41) {
            if (code == 0) {
                UserPrefs.get().ageVerification = responseData?.verificationFlag
                UserPrefs.get().finishRegister = responseData?.finishRegisterFlag
            } else {
                if (!TextUtils.isEmpty(UserPrefs.get().token)) {
                    UserPrefs.get().setShowNewsNotification(true)
                }
            }

            // Token and finishRegister 1 leads to login, token with any other finishRegister leads
            // to profile registration, and no token leads to the first screen.
            if (!UserPrefs.get().token.isNullOrBlank() && UserPrefs.get().finishRegister == 1) {
                login()
            } else {
                if (!UserPrefs.get().token.isNullOrBlank() && UserPrefs.get().finishRegister != 1) {
                    mView?.startRegisterProfileScreen()
                } else {
                    mView?.startFirstActivity()
                }
            }
        } else {
            DialogUtil.showApiErrorDialog(activity, activity.getString(R.string.common_error), code, positiveAction = { _, _ ->
                activity.finish()
            })
        }
    }

    override fun apiInstallCountRequest() {
        val deviceId = Utilities.getDeviceId()
        val installCountRequest = InstallCountRequest(deviceId)
        // A failed request continues the launch flow without recording the install, so the
        // request repeats next launch.
        api?.loadInstallCount(LOAD_INSTALL_COUNT, installCountRequest, { _, _ ->
            //failure
            checkInfoUpdated()
        }, { _, response ->
            handleResponseInstallCount(response.code)
        })
    }

    /**
     * Code 0 marks the app as installed, so later launches skip this request. Code 8 ends the
     * chain here without navigating, and any other code continues to checkInfoUpdated.
     */
    private fun handleResponseInstallCount(code: Int) {
        when (code) {
            0 -> {
                AppPrefs.get().setIsInstall()
                checkInfoUpdated()
            }
            8 -> {
            }
            else -> {
                checkInfoUpdated()
            }
        }
    }

    override fun apiGetApplicationInfoRequest() {
        val version = Utilities.getAppVersionName(activity)
        val baseRequest = GetApplicationInfoBaseRequest(version)
        api?.getApplicationInfo(GET_APPLICATION_INFO, baseRequest, { _, _ ->
            Log.e("", "")
            DialogUtil.showApiErrorDialog(activity, activity.getString(R.string.common_error), positiveAction = { _, _ ->
                activity.finish()
            })
        }, { _, response ->
            handleResponseApplicationInfo(response)
        })
    }

    /**
     * With code 0, flags are copied from preExcuteData, and turnOffShowGift and alvevelPassReview
     * default to false when missing. The news setting is the negation of turnOffShowNewsAndroid:
     * false gives true, and a missing value gives false. Any other code resets five review flags
     * and leaves gift, pass-review, news and ranking settings as previously stored.
     */
    private fun handleResponseApplicationInfo(response: ApiResponse<GetApplicationInfo>) {
        val reviewPrefs = ReviewPrefs.get()
        if (response.code == 0) {
            val data = response.data
            val preExcuteData = data?.preExcuteData()
            reviewPrefs.turnOffVersion = preExcuteData?.switchBrowserAndroidVersion
            reviewPrefs.enableGetFreePoint = preExcuteData?.getFreePointAndroid
            reviewPrefs.enableBrowser = preExcuteData?.switchBrowserAndroid
            reviewPrefs.turnOffShowGift = preExcuteData?.turnOffShowGift ?: false
            reviewPrefs.turnOffUserInfo = preExcuteData?.turnOffUserInfoAndroid
            reviewPrefs.alvevelPassReview = preExcuteData?.isAlvevelPassReview ?: false
            UserPrefs.get().setSettingShowNews(!(preExcuteData?.turnOffShowNewsAndroid ?: true))
            AppPrefs.get().turnOffShowRanking = preExcuteData?.isTurnOffShowRanking
            AppPrefs.get().setSetSystemIdList(response.data?.mSystemIdList)
        } else {
            reviewPrefs.turnOffVersion = ""
            reviewPrefs.enableGetFreePoint = false
            reviewPrefs.enableLoginByAnotherSystem = false
            reviewPrefs.enableBrowser = false
            reviewPrefs.turnOffUserInfo = false
        }
        val appPrefs = AppPrefs.get()
        // The install event is tracked once, guarded by its own flag, whether or not the install
        // count later succeeds.
        if (!appPrefs.isTracked()) {
            AdjustSdk.trackEvent(AdjustSdk.TRACK_INSTALL)
            appPrefs.setIsTracked()
        }

        // In this class isInstall becomes true only after an install count returns code 0.
        if (AppPrefs.get().isInstall()) {
            checkInfoUpdated()
        } else {
            apiInstallCountRequest()
        }
    }

    private fun checkInfoUpdated() {
        // Zero means no status check is needed.
        val typeRequest = Utilities.isNeededGetUserStatus()
        // A pending user-status check takes precedence over the token check; an active status
        // comes back to the token check.
        if (typeRequest != 0) {
            requestGetUserStatus(typeRequest)
        } else {
            checkToken()
        }
    }

    /**
     * An empty or null token goes straight to the first screen. Otherwise the update-info flag
     * decides the next screen.
     */
    private fun checkToken() {
        val token = UserPrefs.get().token
        if (TextUtils.isEmpty(token)) {
            mView?.startFirstActivity()
        } else {
            apiGetUpdateInfoFlagRequest(token ?: "")
        }
    }

    /**
     * Only TYPE_EMAIL supplies data, from the stored email. Any other type, or a missing email,
     * falls back to checkToken.
     */
    private fun requestGetUserStatus(typeRequest: Int) {
        val userPrefs = UserPrefs.get()
        val data: String?
        if (typeRequest == GetUserStatusRequest.TYPE_EMAIL) {
            data = userPrefs.email
        } else {
            data = null
        }

        if (data == null) {
            checkToken()
            return
        }

        apiGetUserStatusRequest(typeRequest, data)
    }

    override fun apiGetUserStatusRequest(type: Int, data: String) {
        val request = GetUserStatusRequest(type, data)
        api?.getUserStatus(LOAD_GET_UPDATE_STATUS, request, { _, _ ->
            DialogUtil.showApiErrorDialog(activity, activity.getString(R.string.common_error), positiveAction = { _, _ ->
                activity.finish()
            })
        }, { _, response ->
            if (response.code == 0) {
                val status = response.data?.userStatus
                // isLogout null counts as logged out and goes to the first screen.
                if (status != GetUserStatus.ACTIVE) {
                    if(UserPrefs.get().isLogout != false){
                        mView?.startFirstActivity()
                    } else {
                        mView?.startSupportLogoutActivity()
                    }
                } else {
                    checkToken()
                }
            }
        })
    }

    /**
     * A request is built only for userType 0 with a non-empty email. The stored password is passed
     * as is, possibly null.
     */
    fun login() {
        val userPrefs = UserPrefs.get()
        val email = userPrefs.email
        val password = UserPrefs.get().password
        val version = Utilities.getAppVersionName(activity)
        var request: LoginRequest? = null

        if (userPrefs.userType != null && userPrefs.userType == 0) {
            if (!TextUtils.isEmpty(email)) {
                request = LoginByEmailVer2Request(email ?: "", password, version)
            }
        }

        if (request != null) {
            loginWithType(request)
        }
    }

    /**
     * Login, time and point settings are saved only when authenData is present. Review mode is
     * saved from loginResponse even when it is null. In this class isFirstLogin is always false.
     */
    private fun saveSuccessLoginData(loginResponse: LoginResponse?, isFirstLogin: Boolean){
        loginResponse?.authenData?.let{
            UserPrefs.get().saveSuccessLoginData(it, isFirstLogin)
            AppPrefs.get().saveTimeSetting(it)
            AppPrefs.get().savePointSetting(it)
        }

        ReviewPrefs.get().saveSettingReviewMode(loginResponse)
    }

    /**
     * A transport failure and a non-zero response code both open the support logout screen. Only
     * code 0 saves the login data and opens the main screen.
     */
    private fun loginWithType(loginRequest: LoginRequest) {
        when (loginRequest) {
            is LoginByEmailVer2Request -> {
                api?.loginWithEmail(LOGIN_BY_EMAIL, loginRequest, { _, _ ->
                    mView?.startSupportLogoutActivity()
                }, { _, response ->
                    if (response.code != 0) {
                        mView?.startSupportLogoutActivity()
                        return@loginWithEmail
                    }
                    val loginResponse = response.data
                    loginResponse?.preExcuteData()
                    saveSuccessLoginData(loginResponse, false)
                    mView?.startMainActivity()
                })
            }
        }
    }
}
