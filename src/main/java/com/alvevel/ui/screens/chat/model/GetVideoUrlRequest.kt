package com.alvevel.ui.screens.chat.model

import com.base.api.BaseRequest
import com.alvevel.prefers.UserPrefs

/**
 * Asks for a video's URL by id; fileId has no SerializedName, so Gson uses the field name.
 */
class GetVideoUrlRequest(var fileId: String) : BaseRequest() {
    init {
        api = "get_video_url"
        token = UserPrefs.get().token
    }
}
