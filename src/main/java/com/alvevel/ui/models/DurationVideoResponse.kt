/*
 * Gson target for a nullable list of videos read from duration_videos.
 */
package com.alvevel.ui.models

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class DurationVideoResponse {
    @SerializedName("duration_videos")
    var durationVideos: ArrayList<VideoResponse>? = null
}
