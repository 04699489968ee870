/*
 * Builds a picture-delete request with the stored token. The caller picks the endpoint, either
 * API_BUZZ or API_BACKSTAGE, and the ids are serialized as buzz_id and img_id.
 */
package com.alvevel.ui.screens.detailpicture.model.request

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

class DeletePictureRequest constructor(api: String, @SerializedName("buzz_id")
                                                     var buzzId: String? = "", @SerializedName("img_id")
                                                     var imageId: String? = "") : BaseRequest() {

    companion object {
        const val API_BUZZ = "del_buzz"
        const val API_BACKSTAGE = "rmv_bckstg"
    }

    init {
        this.api = api
        this.token = UserPrefs.get().token
    }
}
