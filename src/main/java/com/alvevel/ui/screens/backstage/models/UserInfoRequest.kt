/*
 * Requests a user's info by req_user_id; init sets the API name and copies tokenUser into the
 * inherited token.
 */
package com.alvevel.ui.screens.backstage.models

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName

data class UserInfoRequest(
        var tokenUser: String? = null,
        @SerializedName("req_user_id")
        var userId: String? = null
) : BaseRequest() {
    init {
        api = "get_user_inf"
        token = tokenUser
    }
}
