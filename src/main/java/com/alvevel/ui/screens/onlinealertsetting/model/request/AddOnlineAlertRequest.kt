/*
 * Gson request for the "add_onl_alt" API that saves one user's online alert setting. The alert
 * flag is an Int, not a Boolean, and the frequency is also an Int; the token goes into
 * BaseRequest's fields.
 */
package com.alvevel.ui.screens.onlinealertsetting.model.request

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName

class AddOnlineAlertRequest(token: String,
                            @field:SerializedName("req_user_id") private var userId: String,
                            @field:SerializedName("is_alt")
                            private var alert: Int,
                            @field:SerializedName("alt_fre") private var timesOnlineAlert: Int) :
    BaseRequest() {
    init {
        this.api = "add_onl_alt"
        this.token = token
    }
}
