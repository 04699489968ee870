package com.alvevel.ui.screens.onlinealertsetting.model.request

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName

/**
 * Reads the online-alert setting that the user holds for another user (req_user_id).
 */
class GetOnlineAlertRequest(token: String, @field:SerializedName("req_user_id") private var userId: String) :
    BaseRequest() {
    init {
        api = "get_onl_alt"
        this.token = token
    }
}
