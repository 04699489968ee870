/*
 * Builds the email login request body, which Gson writes out under the keys "email" and "pwd". The
 * api name is "login_version_2", and the app version is passed to LoginRequest.
 */
package com.alvevel.ui.screens.loginemail.model.request

import com.google.gson.annotations.SerializedName
import com.alvevel.ui.screens.first.model.LoginRequest

class LoginByEmailVer2Request(pEmail: String, pPassword: String, appVersion: String): LoginRequest(appVersion){

    @SerializedName("email")
    private var email: String

    @SerializedName("pwd")
    private var pwd: String

    init {
        api = "login_version_2"
        this.email = pEmail
        this.pwd = pPassword
    }

}
