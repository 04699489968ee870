/*
 * Builds the get_inf_for_application request body: init fills the device id from Utilities, the
 * version from the constructor argument, and the inherited api name.
 */
package com.alvevel.ui.screens.splash.models.request

import com.base.api.BaseRequest
import com.base.utils.Utilities
import com.google.gson.annotations.SerializedName

class GetApplicationInfoBaseRequest(appVersionName: String = "") : BaseRequest() {

    @SerializedName("device_id")
    var deviceId: String? = null

    @SerializedName("device_type")
    private val device_type = 1

    @SerializedName("application")
    var application: String? = "alvevel"

    @SerializedName("application_version")
    var applicationVersion: String? = null

    init {
        deviceId = Utilities.getDeviceId()
        applicationVersion = appVersionName
        api = "get_inf_for_application"
    }

}
