package com.alvevel.ui.screens.backstage.models

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName

/**
 * Pays to unlock a picture of another user (type 2, object_id = image id) or a chat file (type 3
 * video, 4 audio, object_id = file id). With a null type the server unlocks the user's backstage
 * album.
 */
class UnlockRequest(
    token: String?,
    @SerializedName("type") var type: Int?,
    @SerializedName("req_user_id") var userId: String?,
    @SerializedName("object_id") var object_id: String?
) : BaseRequest() {
    init {
        api = "unlck_version_3"
        this.token = token
    }
}
