package com.alvevel.ui.screens.splash.models.request

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName

/**
 * Counts a new install of the app on this device.
 */
class InstallCountRequest(@SerializedName("device_id") var deviceId: String?) : BaseRequest() {

    @SerializedName("device_type")
    private val deviceType = 1

    @SerializedName("application")
    var application: String? = "alvevel"

    init {
        api = "install_count"
    }
}
