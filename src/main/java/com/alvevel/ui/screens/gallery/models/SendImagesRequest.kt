/*
 * Paged request for lst_sent_img_with_user about reqUserId, 24 per page by default; init takes the
 * token from UserPrefs when the request is built.
 */
package com.alvevel.ui.screens.gallery.models

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

data class SendImagesRequest(
        @SerializedName("req_user_id")
        var reqUserId: String? = "",
        @SerializedName("skip")
        var skip: Int = 0,
        @SerializedName("take")
        var take: Int = 24) : BaseRequest() {

    init {
        api = "lst_sent_img_with_user"
        token = UserPrefs.get().token
    }
}
