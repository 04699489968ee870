/*
 * Builds a request for one image's point-action data, with a fixed API name and the user token
 * read at construction.
 */
package com.alvevel.ui.screens.detailpicture.model.request

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

class GetPointActionRequest constructor(@SerializedName("img_id")
                                        var imageId: String? = "") : BaseRequest() {

    init {
        this.api = "get_connection_point_action"
        this.token = UserPrefs.get().token
    }
}
