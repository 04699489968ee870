/*
 * Builds a save request for one non-null image id, sent as img_id, with a fixed API name and the
 * stored token.
 */
package com.alvevel.ui.screens.detailpicture.model.request

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

class SaveImageRequest constructor(@SerializedName("img_id")
                                   var imageId: String = "") : BaseRequest() {

    init {
        this.api = "save_img_version_2"
        this.token = UserPrefs.get().token
    }
}
