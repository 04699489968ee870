/*
 * Login request that adds a famu_id field to the shared login payload.
 */
package com.alvevel.ui.screens.first.model

import com.google.gson.annotations.SerializedName

class LoginByFamuRequest(@SerializedName("famu_id") var famuId: String, appVersion: String) :
        LoginRequest(appVersion) {

    init {
        api = "login_by_mocom"
    }
}
