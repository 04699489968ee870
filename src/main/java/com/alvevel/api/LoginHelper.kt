/*
 * Logs the stored user in again with a blocking request and returns an integer code. login
 * broadcasts Const.CLEAR_SOCKET and builds a LoginByEmailVer2Request from UserPrefs. loginWithType
 * executes that request, and handleRelogin saves the returned settings and broadcasts
 * Const.RELOGIN. RetrofitCallback.login treats a result of 0 as success.
 */
package com.alvevel.api

import android.content.Intent
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.base.api.ApiResponse
import com.base.utils.AppLog
import com.base.utils.Utilities
import com.alvevel.Const
import com.alvevel.MyApplication
import com.alvevel.extensions.appContext
import com.alvevel.prefers.AppPrefs
import com.alvevel.prefers.ReviewPrefs
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.first.model.LoginRequest
import com.alvevel.ui.screens.first.model.LoginResponse
import com.alvevel.ui.screens.loginemail.model.request.LoginByEmailVer2Request
import java.net.UnknownHostException
import retrofit2.Response

class LoginHelper {

    /**
     * This is returned when no request can be built. It starts at 3, which RetrofitCallback.login
     * answers with a logout broadcast, and afterwards it holds the last loginWithType result.
     */
    var currentCode = 3

    fun login(): Int {
        //reset trang thai tien trinh chat web socket
        val localBroadcastManager = LocalBroadcastManager.getInstance(appContext)
        localBroadcastManager.sendBroadcast(Intent(Const.CLEAR_SOCKET))

        val userPrefs = UserPrefs.get()
        val userName = userPrefs.email
        val version = Utilities.getAppVersionName(MyApplication.get())
        val userType = userPrefs.userType
        var loginRequest: LoginRequest? = null
        // Only userType 0 or 1 with a non-empty email builds a request; userType 2, for example,
        // leaves currentCode unchanged.
        when (userType) {
            0, 1 -> if (!TextUtils.isEmpty(userName)) {
                loginRequest = LoginByEmailVer2Request(
                    userName ?: "", userPrefs.password, Utilities.getAppVersionName(MyApplication.get())
                )
            } else if (!TextUtils.isEmpty(userName)) {
                loginRequest = LoginByEmailVer2Request(
                    userName ?: "", userPrefs.password, Utilities.getAppVersionName(MyApplication.get())
                )
            }
        }
        if (loginRequest != null) {
            currentCode = loginWithType(loginRequest)
        }
        return currentCode
    }

    private fun loginWithType(loginRequest: LoginRequest): Int {
        val retrofitService = RetrofitApi().retrofitService
        var result = 102
        try {
            val apiResponseCall = when (loginRequest) {
                is LoginByEmailVer2Request -> {
                    retrofitService.loginWithEmail(loginRequest)
                }
                else -> {
                    // Any other LoginRequest returns 102 without making a network call.
                    return result
                }
            }
            val apiResponseResponse = apiResponseCall.execute()
            result = handleRelogin(apiResponseResponse)
        } catch (e: UnknownHostException) {
            // UnknownHostException is caught ahead of Exception so that it gets its own code,
            // which performErrorCodeFromServer broadcasts as action_client_error_no_connection.
            return 101
        } catch (e: Exception) {
            AppLog.e(e.toString())
            return 102
        }
        return result
    }

    /**
     * On HTTP 200, settings are saved and RELOGIN is broadcast even when the body reports a
     * failure.
     */
    private fun handleRelogin(apiResponseResponse: Response<ApiResponse<LoginResponse>>?): Int {
        if (apiResponseResponse == null || apiResponseResponse.code() != 200) {
            return 104
        }
        val loginResponse = apiResponseResponse.body()?.data
        loginResponse?.preExcuteData()
        saveSuccessLoginData(loginResponse, false)
        //sendBroadcast relogin
        val localBroadcastManager = LocalBroadcastManager.getInstance(appContext)
        localBroadcastManager.sendBroadcast(Intent(Const.RELOGIN))

        // A null body gives 0, which counts as success and repeats the original call.
        return apiResponseResponse.body()?.code ?: 0
    }

    /**
     * ReviewPrefs is updated even when loginResponse or authenData is null.
     */
    private fun saveSuccessLoginData(loginResponse: LoginResponse?, isFirstLogin: Boolean) {
        loginResponse?.authenData?.let {
            UserPrefs.get().saveSuccessLoginData(it, isFirstLogin)
            AppPrefs.get().saveTimeSetting(it)
            AppPrefs.get().savePointSetting(it)
        }
        ReviewPrefs.get().saveSettingReviewMode(loginResponse)
    }
}
