package com.alvevel.ui.screens.listconversation.model.response

import com.google.gson.annotations.SerializedName

/**
 * One conversation of the conversation list (list_conversation): the partner, the last message
 * and how many of the partner's messages are unread. sentTime is the server time of the last
 * message (DateUtil.DATE_FORMAT, GMT); the next page is asked for with the sentTime of the last
 * row.
 */
class ConversationItem(
    @SerializedName("frd_id")
    var friendId: String = "",
    @SerializedName("frd_name")
    var friendName: String = "",
    @SerializedName("ava_id")
    var avatarId: String = "",
    @SerializedName("gender")
    var gender: Int = 0,
    @SerializedName("last_msg")
    var lastMessage: String = "",
    /** The MessageType name of the last message (PP, FILE, GIFT, STK, ...). */
    @SerializedName("msg_type")
    var messageType: String = "",
    /** True when the current user sent the last message. */
    @SerializedName("is_own")
    var isOwn: Boolean = false,
    @SerializedName("sent_time")
    var sentTime: String = "",
    @SerializedName("unread_num")
    var unreadNum: Int = 0,
    @SerializedName("voice_call_waiting")
    var isVoiceCallWaiting: Boolean = false,
    @SerializedName("video_call_waiting")
    var isVideoCallWaiting: Boolean = false
)
