/*
 * Builds the check_call_version_2 request, sending the call type, caller_id and the token stored
 * in UserPrefs.
 */
package com.alvevel.newcall.api

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

class CheckCallV2Request(
    userId: String,
    type: Int,
    caller_id: String
) : BaseRequest() {
    init {
        api = "check_call_version_2"
    }

    /**
     * The constructor's userId is the receiver of the call, so it is sent as rcv_id rather than as
     * user_id.
     */
    @SerializedName("rcv_id")
    private var rcv_id: String = userId

    init {
        token = UserPrefs.get().token
    }


    @SerializedName("type")
    private var type: Int = type


    @SerializedName("caller_id")
    private var caller_id: String = caller_id


}
