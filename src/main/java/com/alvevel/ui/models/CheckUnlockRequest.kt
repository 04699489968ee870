/*
 * Builds the chk_unlck_version_3 request, which sends the given id as either image_id or file_id
 * depending on type.
 */
package com.alvevel.ui.models

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName

data class CheckUnlockRequest(
        var tokenUser: String? = null,
        @SerializedName("req_user_id") var reqUserId: String = "",
        @SerializedName("type") var type: Int? = null,
        var id: String? = null
) : BaseRequest() {
    @SerializedName("image_id")
    var imageId: String? = null

    @SerializedName("file_id")
    var fileId: String? = null

    init {
        api = "chk_unlck_version_3"
        // A null type defaults to 1. Type 2 puts id into imageId, and any other type puts it into
        // fileId, so a request with no type sends file_id.
        this.type = if (this.type == null) 1 else this.type
        if (this.type != 2) {
            this.fileId = this.id
        } else {
            this.imageId = this.id
        }
        // The token comes from the tokenUser argument, not from UserPrefs.
        token = tokenUser
    }
}
