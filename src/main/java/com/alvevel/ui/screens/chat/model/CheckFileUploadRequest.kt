/*
 * Request that asks the server whether a file with the given size and time already exists, sending
 * the stored user token.
 */
package com.alvevel.ui.screens.chat.model

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

open class CheckFileUploadRequest(
    @SerializedName("size") val size: Long,
    @SerializedName("time") val time: Long
) :
    BaseRequest() {
    /**
     * A subclass's init block runs after this one, so it can replace api.
     */
    init {
        api = "check_video_existed"
        token = UserPrefs.get().token
    }

    override fun toString(): String {
        return "api=$api&token=${token}&size=${size}&time=${time}"
    }
}
