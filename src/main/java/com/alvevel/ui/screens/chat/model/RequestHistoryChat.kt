/*
 * Request for chat history with a friend, sending frd_id, time_stamp and take as JSON fields along
 * with the stored token.
 */
package com.alvevel.ui.screens.chat.model

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

class RequestHistoryChat(@SerializedName("frd_id") var friendId: String, @SerializedName("time_stamp") var timeStamp: String, @SerializedName("take") var take: Int) : BaseRequest() {
    init {
        api = "get_chat_history"
        token = UserPrefs.get().token
    }
}
