/*
 * Request for the get_basic_inf API about the given user id. When it is built, it sends version 2
 * and the token stored in UserPrefs.
 */
package com.alvevel.ui.models

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

class GetBasicInfoRequest(
        @SerializedName("req_user_id") private val userId: String
) : BaseRequest() {
    @SerializedName("version")
    private var version: Int = 2

    init {
        api = "get_basic_inf"
        token = UserPrefs.get().token
    }
}
