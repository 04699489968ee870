/*
 * Builds the request for one buzz's details, sending buzz_id and cmt_take.
 */
package com.alvevel.ui.screens.buzz.model

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

class BuzzDetailRequest(

        @field:SerializedName("buzz_id")
        val buzzId: String?,
        @field:SerializedName("cmt_take")
        val take: Int
) : BaseRequest() {
    /**
     * Each instance names its endpoint and reads the current token from UserPrefs when built.
     */
    init {
        api = "get_buzz_detail"
        token = UserPrefs.get().getToken()
    }
}
