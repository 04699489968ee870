/*
 * Facebook login request that adds the fb_id field and targets the login_version_2 API.
 */
package com.alvevel.ui.screens.first.model

import com.google.gson.annotations.SerializedName

class LoginByFacebookVer2Request(@SerializedName("fb_id") var faceBookID: String, appVersion: String) :
        LoginRequest(appVersion) {

    init {
        api = "login_version_2"
    }
}
