package com.alvevel.ui.screens.calllog.model

import com.google.gson.annotations.SerializedName

/**
 * One call of the call log: the other user, when the call started and how it ended (response 0:
 * talked, 1 and 2: missed). The call flags are updated when the user's status changes.
 */
class CallLog(
    @SerializedName("user_id")
    var userId: String = "",
    @SerializedName("user_name")
    var userName: String = "",
    @SerializedName("ava_id")
    var avatarId: String = "",
    @SerializedName("gender")
    var gender: Int = 0,
    @SerializedName("response")
    var response: Int = 0,
    @SerializedName("start_time")
    var startTime: String = "",
    @SerializedName("last_login")
    var lastLoginTime: String = "",
    @SerializedName("voice_call_waiting")
    var isVoiceWaiting: Boolean = false,
    @SerializedName("video_call_waiting")
    var isVideoWaiting: Boolean = false,
    @SerializedName("in_call")
    var isCalling: Boolean = false
)
