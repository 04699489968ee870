/*
 * Builds the check_call API request with the stored user token, sending the receiver id, the type
 * and the caller id under the rcv_id, type and caller_id JSON keys.
 */
package com.alvevel.ui.models

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

class CheckCallRequest(@field:SerializedName("rcv_id") private val receivedId: String, @field:SerializedName("type") private val type: Int,
                       @field:SerializedName("caller_id") private val callerId: String) : BaseRequest() {
    init {
        api = "check_call"
        token = UserPrefs.get().token
    }
}
