package com.alvevel.ui.screens.chat.models

import com.google.gson.annotations.SerializedName

/**
 * Where a chat video can be played from.
 */
class VideoUrlResponse {
    @SerializedName("url")
    var url: String? = null
}
