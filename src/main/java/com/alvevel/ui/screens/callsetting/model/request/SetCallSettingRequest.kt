/*
 * This is the request body for saving call-waiting settings. Gson serialises each field under its
 * snake_case name, while init fills in the endpoint name and the user token.
 */
package com.alvevel.ui.screens.callsetting.model.request

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

data class SetCallSettingRequest(
    @SerializedName("voice_call_waiting")
    var isVoiceWaiting: Boolean = false,
    @SerializedName("video_call_waiting")
    var isVideoWaiting: Boolean = false,
    @SerializedName("appeal_call_waiting")
    var appealCallWaiting: Int = 0,
    @SerializedName("on_call_times")
    var onCallTimes: ArrayList<Int> = arrayListOf()
) : BaseRequest() {
    init {
        api = "set_call_waiting"
        token = UserPrefs.get().token
    }

    /**
     * Returns false for null. The call times are compared by equal size plus containment, so order
     * is ignored: [1,2] matches [2,1]. Duplicates are not counted, so [1,1,2] also matches
     * [1,2,2].
     */
    fun compare(data: SetCallSettingRequest?): Boolean {
        if (data == null) {
            return false
        }
        return isVoiceWaiting == data.isVoiceWaiting
                && isVideoWaiting == data.isVideoWaiting
                && appealCallWaiting == data.appealCallWaiting
                && onCallTimes.size == data.onCallTimes.size
                && onCallTimes.containsAll(data.onCallTimes)
    }
}
