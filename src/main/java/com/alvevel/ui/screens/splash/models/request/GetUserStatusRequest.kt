package com.alvevel.ui.screens.splash.models.request

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName

/**
 * Asks whether the account named by data (for TYPE_EMAIL an e-mail address) is still active.
 */
class GetUserStatusRequest(
    @SerializedName("type") var type: Int,
    @SerializedName("data") var data: String
) : BaseRequest() {

    init {
        api = "get_user_status"
    }

    companion object {
        const val TYPE_NONE = 0
        const val TYPE_EMAIL = 1
    }
}
