/*
 * Paged request for the backstage image list, with skip and take choosing the window.
 */
package com.alvevel.ui.screens.backstage.models

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName

data class BackstageImagesRequest(
        var tokenUser: String? = null,
        @SerializedName("req_user_id")
        var reqUserId: String? = null,
        @SerializedName("skip")
        var skip: Int,
        @SerializedName("take")
        var take: Int
) : BaseRequest() {
    /**
     * Fills the inherited API name and token from the constructor values.
     */
    init {
        api = "lst_bckstg"
        token = tokenUser
    }
}
