package com.alvevel.ui.screens.checkcodeforgot.model.request

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName

/**
 * Sets a new password with the code mailed by fgt_pwd_version_2, and logs the user in.
 * The password is sent as typed (new_pwd) and in the form the log-in sends (pwd).
 */
class SendCodeVer2Request(
    @SerializedName("device_id") private val deviceId: String?,
    @SerializedName("email") private val email: String,
    @SerializedName("vrf_code") private val code: String,
    @SerializedName("new_pwd") private val newPass: String,
    @SerializedName("pwd") private val encryptedPass: String,
    @SerializedName("login_time") private val loginTime: String?,
    @SerializedName("notify_token") private val fcmKey: String,
    @SerializedName("application_version") private val version: String
) : BaseRequest() {

    @SerializedName("device_type")
    private val deviceType = 1

    @SerializedName("application")
    private val application = "alvevel"

    init {
        api = "chg_pwd_by_code_version_2"
    }
}
