/*
 * Builds a request under a fixed API name, sending a nullable image id as img_id with the token
 * read at construction.
 */
package com.alvevel.ui.screens.detailpicture.model.request

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

class UpdateAvatarRequest constructor(@SerializedName("img_id")
                                      var imageId: String? = "") : BaseRequest() {

    init {
        this.api = "upd_ava"
        this.token = UserPrefs.get().token
    }
}
