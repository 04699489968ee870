/*
 * Carries the call-waiting settings that Gson reads from JSON: voice and video waiting flags, an
 * on-call flag, two appeal integers and a list of on-call times.
 */
package com.alvevel.ui.screens.callsetting.model.response

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor, and JSON keys
 * that are missing keep these defaults.
 */
class GetCallSettingResponse(
        @SerializedName("voice_call_waiting")
        var isVoiceWaiting: Boolean = false,
        @SerializedName("video_call_waiting")
        var isVideoWaiting: Boolean = false,
        @SerializedName("on_call_now")
        var onCallNow: Boolean = false,
        @SerializedName("appeal_call_waiting")
        var appealCallWaiting: Int = 0,
        @SerializedName("appeal_call_waiting_time")
        var appealCallWaitingTime: Int = 0,
        @SerializedName("on_call_times")
        var onCallTimes: ArrayList<Int> = arrayListOf()
)
