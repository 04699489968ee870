/*
 * Builds the request that registers a push token with the server. The serialized fields carry the
 * push token, the device type (1 by default), the app version name and the device id, while init
 * sets the inherited api name and session token.
 */
package com.alvevel.fcm.models

import com.base.api.BaseRequest
import com.base.utils.Utilities
import com.google.gson.annotations.SerializedName
import com.alvevel.MyApplication

class UpdateNotificationRequest(var tokenUser: String? = null, @SerializedName("notify_token") var notifyToken: String? = null, @SerializedName("device_type") var deviceType: Int = 1) : BaseRequest() {
    @SerializedName("application_version") var applicationVersion: String = Utilities.getAppVersionName(MyApplication.get())
    @SerializedName("device_id") var deviceId: String = Utilities.getDeviceId()
    init {
        api = "upd_noti_token_version_2"
        token = tokenUser
    }

}
