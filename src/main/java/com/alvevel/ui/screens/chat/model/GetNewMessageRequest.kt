/*
 * Request for new chat messages with a friend, sending frd_id, a string time_stamp and the stored
 * token.
 */
package com.alvevel.ui.screens.chat.model

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

class GetNewMessageRequest(@SerializedName("frd_id") var friendId: String, @SerializedName("time_stamp") var timeStamp: String) : BaseRequest() {
    init {
        api = "get_new_chat_message"
        token = UserPrefs.get().token
    }
}
