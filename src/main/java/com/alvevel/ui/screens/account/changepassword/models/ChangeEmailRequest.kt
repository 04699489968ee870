/*
 * Body of the change_email call, with Gson names for its fields; init runs once at construction,
 * so token takes tokenUser's value then, and later reassigning tokenUser leaves token unchanged.
 */
package com.alvevel.ui.screens.account.changepassword.models

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName

/**
 * Post params
 * email: Email address
 * old_pwd: old Password
 * new_pwd: new Password
 */
data class ChangeEmailRequest(
    var tokenUser: String? = null,
    @SerializedName("email")
    var email: String? = null,
    @SerializedName("old_pwd")
    var oldPass: String? = null,
    @SerializedName("new_pwd")
    var newPass: String? = null,
    @SerializedName("original_pwd")
    var newOriginalPass: String? = null
) : BaseRequest() {
    init {
        api = "change_email"
        token = tokenUser
    }
}
