/*
 * Builds the add_blk request for one user id, sent as req_user_id with the token read from
 * UserPrefs at construction.
 */
package com.alvevel.ui.models

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

class BlockUserRequest(@SerializedName("req_user_id") private val userId: String) : BaseRequest() {
    init {
        api = "add_blk"
        token = UserPrefs.get().token
    }
}
