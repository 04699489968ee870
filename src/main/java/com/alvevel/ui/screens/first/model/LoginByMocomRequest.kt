/*
 * Login request that adds a mocom_id field to the shared login payload and sets its API name.
 */
package com.alvevel.ui.screens.first.model

import com.google.gson.annotations.SerializedName

class LoginByMocomRequest(@SerializedName("mocom_id") var mocomId: String, appVersion: String) :
        LoginRequest(appVersion) {

    init {
        api = "login_by_mocom"
    }
}
