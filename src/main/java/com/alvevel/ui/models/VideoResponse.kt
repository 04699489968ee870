package com.alvevel.ui.models

import com.google.gson.annotations.SerializedName

/**
 * The length of a chat video, in seconds.
 */
class VideoResponse {
    @SerializedName("duration")
    var duration: Int? = null
}
