/*
 * Builds a request whose api field is set in init, serialized with the given email and a fixed
 * application value.
 */
package com.alvevel.ui.screens.forgotpass.model.request

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName

class SendEmailVer2Request(email: String) : BaseRequest() {
    init {
        api = "fgt_pwd_version_2"
    }

    @SerializedName("email")
    private val email: String = email

    @SerializedName("application")
    private val application = "alvevel"
}
