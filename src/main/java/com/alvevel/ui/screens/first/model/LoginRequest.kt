/*
 * Builds the common login payload that the Facebook, famu and mocom requests extend, and Gson
 * sends each field under its @SerializedName key. The device ID, push token, login time, ad IDs,
 * OS version and device name are all read when the object is constructed, so a request carries the
 * values current at that moment.
 */
package com.alvevel.ui.screens.first.model

import android.os.Build
import com.base.api.BaseRequest
import com.base.utils.Utilities
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.AppPrefs

open class LoginRequest(appVer: String) : BaseRequest() {

    @SerializedName("device_id")
    private var deviceId = Utilities.getDeviceId()
    @SerializedName("notify_token")
    private var notifyToken = AppPrefs.get().pushFCMKey
    @SerializedName("device_type")
    private var deviceType = 1
    @SerializedName("login_time")
    private var loginTime = Utilities.getLoginTime()
    @SerializedName("application_version")
    private var applicationVersion: String
    @SerializedName("applicaton_type")
    private var applicationType: Int
    @SerializedName("application")
    private var application: String
    @SerializedName("adid")
    private var adid: String?
    @SerializedName("gps_adid")
    private var gpsAdid: String?
    @SerializedName("os_version")
    private var osVersion: String
    @SerializedName("device_name")
    private var deviceName: String
    @SerializedName("use_fcm")
    private var use_fcm: Boolean

    /**
     * A subclass init block runs after this one, so it can set api without these assignments
     * overwriting it.
     */
    init {
        applicationVersion = appVer
        applicationType = 3
        application = "alvevel"
        adid = AppPrefs.get().adId
        gpsAdid = AppPrefs.get().gpsAdId
        osVersion = Build.VERSION.RELEASE.toString()
        deviceName = Utilities.getDeviceName()
        use_fcm = true
    }
}
