/*
 * Builds the body of a registration call as a Gson-serialized request whose JSON keys come from
 * each SerializedName annotation rather than from the Kotlin property names. The constructor takes
 * fbId, birthday, gender and the app version and sets the api name to "reg". It fills the
 * remaining device and push fields from Utilities, AppPrefs and Build at the moment the object is
 * created.
 */
package com.alvevel.ui.screens.register.model

import android.os.Build
import com.base.api.BaseRequest
import com.base.utils.Utilities
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.AppPrefs

open class SignUpRequest : BaseRequest {
    /**
     * Public and set by the caller after construction; the constructor leaves email and pwd null.
     */
    @SerializedName("email")
    var email: String? = null
    //For registation
    @SerializedName("pwd")
    var pwd: String? = null

    @SerializedName("fb_id")
    private var fbId: String?

    @SerializedName("bir")
    private val birthday: String

    @SerializedName("gender")
    private val gender: Int

    @SerializedName("device_id")
    private val device_id: String?

    @SerializedName("notify_token")
    private val notify_token: String?

    @SerializedName("login_time")
    private val login_time: String?

    @SerializedName("device_type")
    private val device_type: Int

    @SerializedName("application_version")
    private val application_version: String

    @SerializedName("application")
    private val application: String

    @SerializedName("applicaton_type")
    private val application_type: Int

    @SerializedName("adid")
    private var adid: String?

    @SerializedName("gps_adid")
    private var gpsAdId: String?

    @SerializedName("os_version")
    private var os_version: String?

    @SerializedName("device_name")
    private var device_name: String?

    @SerializedName("use_fcm")
    private val use_fcm: Boolean

    constructor(fbId: String?, birthday: String, gender: Int, appVersion: String) : super() {
        api = "reg"
        this.fbId = fbId
        this.birthday = birthday
        this.gender = gender
        // These values are read once here, so later changes in AppPrefs, such as a new push token,
        // do not reach a request that already exists.
        device_id = Utilities.getDeviceId()
        notify_token = AppPrefs.get().pushFCMKey
        login_time = Utilities.getLoginTime()
        device_type = 1
        application_version = appVersion
        application = "alvevel"
        application_type = 3
        adid = AppPrefs.get().adId
        gpsAdId = AppPrefs.get().gpsAdId
        os_version = Build.VERSION.RELEASE.toString()
        device_name = Utilities.getDeviceName()
        use_fcm = true
    }
}
