/*
 * Body of the chg_pwd call, where all three passwords are required; init copies tokenUser into
 * token once, so later changes to tokenUser are not seen.
 */
package com.alvevel.ui.screens.account.changepassword.models

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName

/**
 * Post params
 * old_pwd: old Password
 * new_pwd: new Password
 */
data class ChangePasswordRequest(
    var tokenUser: String? = null,
    @SerializedName("old_pwd")
    val oldPassword: String,
    @SerializedName("new_pwd")
    val newPassword: String,
    @SerializedName("original_pwd")
    val originalPassword: String
) : BaseRequest() {
    init {
        api = "chg_pwd"
        token = tokenUser
    }
}
