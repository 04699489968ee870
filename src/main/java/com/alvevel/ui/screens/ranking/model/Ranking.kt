/*
 * Gson model for one ranking entry: each field maps to the JSON key in its SerializedName, and the
 * declared defaults stay for keys absent from the response.
 */
package com.alvevel.ui.screens.ranking.model

import com.google.gson.annotations.SerializedName

class Ranking {
    @SerializedName("user_id")
    var userId: String = ""

    @SerializedName("user_name")
    var userName: String? = null

    @SerializedName("age")
    var age: Int = 0

    @SerializedName("current_rank")
    var currentRank: Int = 0

    @SerializedName("last_rank")
    var lastRank: Int = 0

    @SerializedName("best_rank")
    var bestRank: Int = 0

    @SerializedName("flag")
    var flag: Int = 0

    /**
     * Kept as a raw string; RankingAdapter formats it through DateUtil when it is set and the user
     * isn't waiting for a call.
     */
    @SerializedName("last_login_time")
    var lastLoginTime: String? = null

    @SerializedName("voice_call_waiting")
    var voiceCallWaiting: Boolean = false

    @SerializedName("video_call_waiting")
    var videoCallWaiting: Boolean = false

    @SerializedName("ava_id")
    var avaId: String? = null

    @SerializedName("is_first_time")
    var isFirstTime: Boolean = false
}
