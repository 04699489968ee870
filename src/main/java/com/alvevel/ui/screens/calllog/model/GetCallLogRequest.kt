/*
 * Builds the paged request body for the get_call_log API. Type, skip and take are serialized under
 * those JSON keys, and the token is read from UserPrefs when the request is constructed.
 */
package com.alvevel.ui.screens.calllog.model

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

class GetCallLogRequest(
        @SerializedName("type") private val type: Int,
        @SerializedName("skip") private val skip: Int,
        @SerializedName("take") private val take: Int) :
        BaseRequest() {
    companion object {
        const val TYPE_SEND = 1
        const val TYPE_RECEIVER = 2
    }

    init {
        api = "get_call_log"
        token = UserPrefs.get().token
    }
}
