/*
 * Builds the add_blk request with the stored session token and the id of the user to block,
 * serialized as req_user_id.
 */
package com.alvevel.ui.screens.footprint.model.request

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

class AddBlockUserRequest(pReq_user_id: String) : BaseRequest(){
    @SerializedName("req_user_id")
    private var req_user_id = ""

    init {
        api = "add_blk"
        token = UserPrefs.get().token
        req_user_id = pReq_user_id
    }
}
