package com.alvevel.ui.screens.meetpeople.model.response

import com.google.gson.annotations.SerializedName

/**
 * One user of the people lists (meet people, user list, search by name).
 */
class MeetPeople(
    @SerializedName("user_id")
    var userId: String = "",
    @SerializedName("user_name")
    var userName: String = "",
    @SerializedName("gender")
    var gender: Int = 0,
    @SerializedName("ava_id")
    var avataId: String = "",
    @SerializedName("region")
    var region: Int = 0,
    @SerializedName("abt")
    var about: String = "",
    @SerializedName("unread_num")
    var unreadNum: Int = 0,
    @SerializedName("is_contacted")
    var isContacted: Boolean = false,
    @SerializedName("voice_call_waiting")
    var isVoiceCallWaiting: Boolean = false,
    @SerializedName("video_call_waiting")
    var isVideoCallWaiting: Boolean = false,
    @SerializedName("last_login")
    var lastLogin: String = ""
)
