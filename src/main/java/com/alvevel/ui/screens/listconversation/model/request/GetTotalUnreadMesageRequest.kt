/*
 * Builds the total_unread request for a single user id, serialized as user_id, with the stored
 * token.
 */
package com.alvevel.ui.screens.listconversation.model.request

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

class GetTotalUnreadMesageRequest(userID: String) : BaseRequest() {

    @SerializedName("user_id")
    private var user_id = userID;

    init {
        api = "total_unread"
        token = UserPrefs.get().token
    }
}
