package com.alvevel.ui.screens.listconversation.model.response

import com.google.gson.annotations.SerializedName

/**
 * Reply of total_unread: how many received messages the user has not read yet, over all
 * conversations.
 */
class GetTotalUnreadMesageResponse(
    @SerializedName("unread_num")
    var unreadNum: Int = 0
)
