/*
 * Requests one user's information by id and reads the stored token at construction; as a data
 * class, its equality compares only userId.
 */
package com.alvevel.ui.screens.user.profile.model

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

data class UserInfoV2Request(
    @SerializedName("req_user_id") var userId: String? = null
) : BaseRequest() {

    init {
        api = "get_user_inf_maria"
        token = UserPrefs.get().token
    }
}
