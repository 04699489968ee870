/*
 * Builds the rmv_blk request with the stored session token and the id of the user to unblock,
 * serialized as blk_user_id.
 */
package com.alvevel.ui.screens.footprint.model.request

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

class RemoveBlockUserRequest(pBlk_user_id: String) : BaseRequest() {
    @SerializedName("blk_user_id")
    private var blk_user_id = ""

    init {
        api = "rmv_blk"
        token = UserPrefs.get().token
        blk_user_id = pBlk_user_id
    }
}
