/*
 * Builds the add_screen_shot_log request, sending the given user_id and friend_id under their
 * serialized names along with the token stored in UserPrefs.
 */
package com.alvevel.newcall.api

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

class AddScreenShootLogRequest(
    userId: String,
    friendId: String
) : BaseRequest() {
    init {
        api = "add_screen_shot_log"
    }

    @SerializedName("user_id")
    private var userId: String = userId

    init {
        token = UserPrefs.get().token
    }

    @SerializedName("friend_id")
    private var friendId: String = friendId

}
