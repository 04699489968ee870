/*
 * Passes a Retrofit reply whose body is an ApiResponse through the app's server-code handling
 * before it reaches the caller's lambdas. Code 3 triggers a relogin and a repeat of the cloned
 * call. Other codes are broadcast as local intents, and the body still goes to apiSuccess. Code 7
 * refreshes the backend settings and repeats the call, and repeatedReplyDelivered then keeps the
 * first body from being delivered as well. Every lambda call is posted to the main looper.
 */
package com.alvevel.api

import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.base.api.ApiResponse
import com.base.api.errors.BaseError
import com.alvevel.MyApplication
import com.alvevel.api.errors.ServerError
import com.alvevel.prefers.AppPrefs
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.splash.models.request.GetApplicationInfoBaseRequest
import java.io.IOException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RetrofitCallback<T>(private val requestId: String, private val apiError: (String, BaseError) -> Unit, private val apiSuccess: (String, T) -> Unit) : Callback<T> {

    /**
     * Shared by all instances, so the lock serializes logins made through every callback.
     */
    private val OBJECT = RetrofitCallback::class.java

    /** Set when updateBackendSetting has handed the repeated call's reply to apiSuccess. */
    private var repeatedReplyDelivered = false

    /**
     * When the call is cancelled or null, nothing is reported, so neither lambda runs.
     */
    override fun onFailure(call: Call<T>?, t: Throwable) {
        if (call == null || call.isCanceled) {
            return
        }
        postError(t.toString())
    }

    /** Hands the error to apiError on the main looper. */
    private fun postError(message: String) = Handler(Looper.getMainLooper()).post { apiError.invoke(requestId, ServerError(requestId, message)) }

    override fun onResponse(call: Call<T>?, response: Response<T>?) {
        // With a null body apiError is called.
        val dataResponse = response?.body() ?: run {
            postError("HTTP ${response?.code()}")
            return
        }
        // T must be an ApiResponse; any other body type throws ClassCastException here.
        val code = (dataResponse as ApiResponse<*>).code

        // code 3: log in again and repeat the call
        if (code == 3) {
            // login returns null unless the repeat succeeds. For example, a relogin result of 3
            // broadcasts action_logout, and apiError then gets "relogin failed".
            val realApiResponse = login(call) ?: run {
                postError("relogin failed")
                return
            }
            // The repeated reply is delivered without its code being checked, so a second code 3
            // is not retried.
            realApiResponse.body()?.let {
                Handler(Looper.getMainLooper()).post { apiSuccess.invoke(requestId, it) }
            } ?: postError("HTTP ${realApiResponse.code()}")
        } else {
            // Error codes are broadcast first, but the response still goes to apiSuccess, unless
            // code 7 repeated the call and delivered its reply instead.
            performErrorCodeFromServer(code, call)

            if (!repeatedReplyDelivered) Handler(Looper.getMainLooper()).post { apiSuccess.invoke(requestId, dataResponse) }
        }

    }




    fun login(call: Call<T>?): Response<T>? {
        // The lock covers only the relogin decision and LoginHelper; the repeated call runs
        // outside it.
        val errorCode:Int = synchronized(OBJECT) {
            // When hasLoggedInEarly is true, relogin is skipped and the call is repeated as if the
            // result were 0.
            if (!UserPrefs.get().hasLoggedInEarly) {
                UserPrefs.get().saveLastReloginTime()
                LoginHelper().login()
            } else {
                0
            }
        }
        when (errorCode) {
            0 -> {
                // A Retrofit Call runs only once, so a clone is executed. An IOException gives
                // null, and other exceptions propagate.
                val cloneCall = call?.clone()
                val realApiResponse = try { cloneCall?.execute() } catch (e: IOException) { null }
                return realApiResponse
            }
            3 -> {
                //sendBroadcast logout
                sendBroadcastLogout()
            }
            // A 7 from the relogin is ignored, so login and updateBackendSetting do not call each
            // other again.
            7 -> {
            }
            else-> performErrorCodeFromServer(errorCode, call)
        }
        return null
    }

    private fun sendBroadcastError(action: String) {
        val intent = Intent(action)
        val mLocalBroadcastManager = LocalBroadcastManager.getInstance(MyApplication.get())
        mLocalBroadcastManager.sendBroadcast(intent)
    }

    private fun sendBroadcastLogout() {
        val intent = Intent("action_logout")
        val mLocalBroadcastManager = LocalBroadcastManager.getInstance(MyApplication.get())
        mLocalBroadcastManager.sendBroadcast(intent)
    }

    /**
     * Codes not listed, such as 0 or 3, do nothing. Both 10 and 11 broadcast action_invalid_email.
     */
    private fun performErrorCodeFromServer(errorCode: Int, call: Call<T>?) {
        when (errorCode) {
            5 -> onPerformErrorCodeFromServer("invalid_api")
            7 -> updateBackendSetting(call)
            6 -> onPerformErrorCodeFromServer("invalid_version")
            60, 80 -> sendBroadcastHasBlockAndDeactive(errorCode)

            81 -> onPerformErrorCodeFromServer("action_account_disabled")
            8 -> onErrorServerMaintain()
            10, 11 -> onPerformErrorCodeFromServer("action_invalid_email")
            20 -> onPerformErrorCodeFromServer("action_invalid_password")
            101 -> onPerformErrorCodeFromServer("action_client_error_no_connection")
        }
    }

    private fun sendBroadcastHasBlockAndDeactive(errorCode: Int) {
        val intent = Intent("action_block_deactive")
        when (errorCode) {
            60 -> intent.putExtra("extra_code", "server_blocked_user")
            80 -> intent.putExtra("extra_code", "server_user_not_exist")
        }
        LocalBroadcastManager.getInstance(MyApplication.get()).sendBroadcast(intent)
    }

    /**
     * The maintenance request blocks, and action_server_maintain is broadcast even when the
     * request fails or returns no data.
     */
    private fun onErrorServerMaintain() {
        val retrofitService = RetrofitApi().retrofitService
        val response = try { retrofitService.loaderDataMaintain(GetApplicationInfoBaseRequest()).execute() } catch (e: IOException) { null }
        if(response?.code()== 200){
            val data =response.body()?.data
            data?.let {
                AppPrefs.get().setUseRedirectLink(it.is_ause_redirect_urllt)
                val url = it.redirect_url
                if (!url.isNullOrEmpty()) {
                    AppPrefs.get().setMaintainLink(it.redirect_url)
                }

                val pageContent = it.maintain_page_content
                if (!pageContent.isNullOrEmpty()) {
                    AppPrefs.get().setContentPageMaintain(pageContent)
                } else {
                    // Empty content clears the stored page, so text from an earlier maintenance
                    // reply does not remain.
                    AppPrefs.get().setContentPageMaintain("")
                }
            }

        }
        onPerformErrorCodeFromServer("action_server_maintain")
    }

    /**
     * Saves the fetched settings, relogs and repeats pCall. If the repeat returns a body, it is
     * delivered and repeatedReplyDelivered is set.
     */
    fun updateBackendSetting(pCall: Call<T>?) {
        val retrofitService = RetrofitApi().retrofitService
        val response = try { retrofitService.updateBackendSetting(BackendSettingRequest(UserPrefs.get().token)).execute() } catch (e: IOException) { null }
        if (response?.code() == 200) {
            val apiResponse = response.body()
            val data = apiResponse?.data
            if(data!=null){
                //for backend change
                saveBackendInfo(data)
                val realApiResponse = login(pCall)
                realApiResponse?.let {
                    it.body()?.let {
                        repeatedReplyDelivered = true
                        Handler(Looper.getMainLooper()).post { apiSuccess.invoke(requestId, it) }
                    }
                }
            }
        } else {
            // A non-200 HTTP status is treated as a server code. An IOException leaves response
            // null, and nothing happens.
            response?.let { performErrorCodeFromServer(it.code(), pCall) }
        }
    }
}
