/*
 * Rating request for a video call, carrying comment text, a rating number and both participants'
 * ids. The endpoint name and the stored token go straight to the BaseRequest constructor.
 */
package com.alvevel.ui.models

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

/**
 * The token is read from UserPrefs when the request is built, not when it is sent.
 */
class RateVideoCallRequest(
    @SerializedName("content")
    val content: String,
    @SerializedName("rate_number")
    val rateNumber: Int,
    @SerializedName("male_id")
    val maleId: String,
    @SerializedName("female_id")
    val femaleId: String
) :
    BaseRequest("rating_video_call", UserPrefs.get().getToken())
