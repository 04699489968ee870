/*
 * Runs the logic behind the support-logout screen: it records when the screen is created, re-logs
 * in with saved e-mail credentials, and builds the body text for a support mail. autoLogin builds
 * a request from UserPrefs and hands it to loginWithType, which calls the Api. On a response with
 * data, the result is saved to UserPrefs, AppPrefs and ReviewPrefs, and the view is sent to the
 * main screen. initPassiveView must run before a login response arrives, or the navigation is
 * skipped. onCreate must run before initMailContent, so that occurTime is set.
 */
package com.alvevel.ui.screens.supportlogout.presenter

import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import com.base.api.Api
import com.base.api.ApiResponse
import com.base.api.errors.BaseError
import com.base.utils.DateUtil
import com.base.utils.Utilities
import com.alvevel.prefers.AppPrefs
import com.alvevel.prefers.ReviewPrefs
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.models.User
import com.alvevel.ui.screens.first.model.LoginRequest
import com.alvevel.ui.screens.first.model.LoginResponse
import com.alvevel.ui.screens.loginemail.model.request.LoginByEmailVer2Request
import com.alvevel.ui.screens.supportlogout.view.ISupportLogoutView
import com.alvevel.ui.screens.supportlogout.view.SupportLogoutAlvevelActivity
import org.json.JSONObject
import java.util.Calendar
import java.util.Date

class SupportLogoutPresenter(val api: Api?, var supportLogoutActivity: SupportLogoutAlvevelActivity) : ISupportLogoutPresenter {

    /**
     * Set only by initPassiveView, and used through safe calls, so with no view attached the calls
     * are skipped silently.
     */
    private var supportLogoutView: ISupportLogoutView? = null

    /**
     * Passed as the first argument of api.loginWithEmail for the e-mail login made here.
     */
    private val LOGIN_BY_EMAIL = "login_with_email"

    /**
     * Captured once, in onCreate, and formatted into the first line of the mail details by
     * initMailContent.
     */
    private var occurTime: Date? = null

    override fun initPassiveView(view: ISupportLogoutView) {
        this.supportLogoutView = view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        initOccurTime()
    }

    private fun initOccurTime() {
        occurTime = Calendar.getInstance().getTime()
    }



    /**
     * The authenData fields are persisted only when both the response and its authenData are
     * non-null, but ReviewPrefs is updated in every case, even with a null response.
     */
    private fun saveSuccessLoginData(loginResponse: LoginResponse?, isFirstLogin: Boolean) {
        if (loginResponse != null && loginResponse.authenData != null) {
            UserPrefs.get().saveSuccessLoginData(loginResponse.authenData, isFirstLogin)
            // The !! operators rely on the null check of authenData in the condition above.
            AppPrefs.get().saveTimeSetting(loginResponse.authenData!!)
            AppPrefs.get().savePointSetting(loginResponse.authenData!!)
        }

        ReviewPrefs.get().saveSettingReviewMode(loginResponse)
    }

    /**
     * Does nothing, and reports nothing to the view, unless the stored user type is 0 and the
     * stored email is non-empty.
     */
    override fun autoLogin() {
        val userPrefs = UserPrefs.get()
        val email = userPrefs.email
        val appVersionName = Utilities.getAppVersionName(supportLogoutActivity)
        val type = userPrefs.userType
        var request: LoginRequest? = null
        when (type) {
            // user type 0: e-mail account, the only type that is logged in again here
            0 -> if (!TextUtils.isEmpty(email)) {
                request = LoginByEmailVer2Request(email.orEmpty(), userPrefs.password, Utilities.getAppVersionName(
                    supportLogoutActivity))
            }
        }

        if (request != null) {
            // A request is built only in the type 0 branch, so the value passed here is 0.
            loginWithType(type ?: 0, request)
        }
    }

    /**
     * For types 0, the request must be a LoginByEmailVer2Request or the cast throws; other type
     * values, or a null api, make no call.
     */
    private fun loginWithType(types: Int, loginRequest: LoginRequest?) {
        when (types) {
            // The second callback carries the ApiResponse; if its data is null, nothing is saved
            // and the view is not moved on.
            0 -> api?.loginWithEmail(LOGIN_BY_EMAIL, loginRequest as LoginByEmailVer2Request,
                    { _: String, _: BaseError ->

                    }, { _: String, apiResponse: ApiResponse<LoginResponse> ->
                        apiResponse.data?.let {
                            it.preExcuteData()
                            // true is passed as isFirstLogin for every successful re-login.
                            saveSuccessLoginData(it, true)
                            supportLogoutView?.goToMainActivity()
                        }
                    })
        }
    }

    /**
     * Code 0 with a non-null response saves the login data and three AppPrefs switches, then
     * navigates; any code other than 0 and 10 is ignored.
     */
    private fun handleLoginResponse(code: Int, loginResponse: LoginResponse?, user: User) {
        when (code) {
            0 -> if (loginResponse != null) {
                loginResponse.preExcuteData()
                UserPrefs.get().saveSuccessLoginData(loginResponse.authenData, true)
                AppPrefs.get().setTurnOffVersion(loginResponse?.switchBrowserAndroidVersion)
                AppPrefs.get().setEnableGetFreePoint(loginResponse?.getFreePointAndroid)
                AppPrefs.get().turnOffUserInfo = loginResponse?.turnOffUserInfoAndroid
                supportLogoutView?.goToMainActivity()
            }

            // code 10: the account still has to be registered
            10 -> supportLogoutView?.startRegisterActivity(user)
        }
    }

    /**
     * Fields are filled in order, and the first missing key throws into the catch. For example,
     * JSON with id and name but no picture returns a User with those two set and avatar and gender
     * left at their defaults.
     */
    private fun getInfoUser(obj: JSONObject): User {
        var user = User()

        try {
            user.anotherSystemId = obj.getString("id")
            user.userName = obj.getString("name")
            user.avatar = obj.getJSONObject("picture").getJSONObject("data").getString("url")
            // Only the exact string "female" maps to 1; anything else gives 0.
            user.gender = if (obj.getString("gender").equals("female")) 1 else 0

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return user
    }

    /**
     * The first three lines hold the occurrence time, "model | device id" and "user name | user
     * id", and the last of these has no trailing newline.
     */
    override fun initMailContent() : String? {
        var mailContent:String?
        mailContent = "\u25A0\u767A\u751F\u65E5\u6642: ${DateUtil.getTimeInGMTSupportLogin(occurTime)}" + "\n"
        mailContent +="\u25A0\u7AEF\u672B\u60C5\u5831: ${Build.MODEL + " | " + Utilities.getDeviceId()}" + "\n"
        val userPrefs=UserPrefs.get()
        mailContent +="\u25A0\u30ED\u30B0\u30A4\u30F3\u60C5\u5831: ${userPrefs.userName + " | " + userPrefs.userId}"
        // The reassignment puts a fixed block of text first and appends the three detail lines
        // after it, so the details end the mail.
        mailContent ="\u30E1\u30FC\u30EB\u30A2\u30C9\u30EC\u30B9\u767B\u9332\u3055\u308C\u3066\u3044\u305F\u65B9\u306F\u3001\u305D\u306E\u60C5\u5831\u3067[\u30ED\u30B0\u30A4\u30F3]\u3057\u3066\u304F\u3060\u3055\u3044\u3002\n" +
                "\n" +
                "\u4E0B\u8A18(1)(2)\u306B\u56DE\u7B54\u5F8C\u3001\u30E1\u30FC\u30EB\u9001\u4FE1\u3057\u3066\u304F\u3060\u3055\u3044\u3002\n" +
                "-----------------------\n" +
                "(1)\u30ED\u30B0\u30A2\u30A6\u30C8\u3057\u3066\u3057\u307E\u3046\u76F4\u524D\u306E\u72B6\u6CC1:\n" +
                "\n" +
                "(2)\u30A2\u30AB\u30A6\u30F3\u30C8\u7279\u5B9A\u306B\u5FC5\u8981\u306A\u60C5\u5831: \n" +
                "\u30CF\u30F3\u30C9\u30EB\u30CD\u30FC\u30E0: \n" +
                "\u751F\u5E74\u6708\u65E5: (\u4F8B\uFF1A1980/01/01)\n" +
                "\u767B\u9332\u65E5\u6642: \n" +
                "\u6B8B\u30DD\u30A4\u30F3\u30C8: \n" +
                "\u30D7\u30ED\u30D5(\u5730\u57DF): \n" +
                "\u30D7\u30ED\u30D5(\u8077\u696D): \n" +
                "----------------------- \n" +
                "\u306A\u304A\u3001\u9802\u3044\u305F\u30E1\u30FC\u30EB\u306E\u78BA\u8A8D\u304A\u3088\u3073\u8FD4\u4FE1\u306F\u3001\u6700\u9577\u306748\u6642\u9593\u304B\u304B\u308B\u5834\u5408\u304C\u3054\u3056\u3044\u307E\u3059\u3002\n" +
                "\u8AA0\u306B\u6050\u308C\u5165\u308A\u307E\u3059\u304C\u3001\u4ECA\u3057\u3070\u3089\u304F\u304A\u5F85\u3061\u304F\u3060\u3055\u3044\u307E\u305B\u3002\n" + mailContent
        return mailContent
    }

    override fun onSavedInstanceState(outState: Bundle?) {}

    override fun onDestroy() {}
}
