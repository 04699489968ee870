/*
 * Request for the "like_buzz" api, sending the buzz id and like type.
 */
package com.alvevel.ui.screens.buzz.model

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

class LikeBuzzRequest : BaseRequest {

    @field:SerializedName("buzz_id")
    val buzzId: String

    @field:SerializedName("like_type")
    val likeType: Int

    /**
     * Calls the no-argument BaseRequest constructor implicitly, then sets api and the UserPrefs
     * token.
     */
    constructor(buzzId: String, likeType: Int) {
        this.buzzId = buzzId
        this.likeType = likeType
        api = "like_buzz"
        token = UserPrefs.get().token
    }
}
