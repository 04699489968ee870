/*
 * Request body for listing a user's public images, paged by skip and take; init fixes the api name
 * and copies tokenUser into the inherited token.
 */
package com.alvevel.ui.screens.gallery.models

import com.base.api.BaseRequest
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class PublicImagesRequest(
        @Expose
        var tokenUser: String? = null,

        @SerializedName("req_user_id")
        var reqUserId: String? = null,

        @SerializedName("skip")
        var skip: Int = 0,

        @SerializedName("take")
        var take: Int = 0) : BaseRequest() {

    init {
        api = "lst_pbimg"
        this.token = tokenUser
    }
}
