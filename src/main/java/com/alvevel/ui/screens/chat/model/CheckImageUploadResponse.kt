/*
 * Image existence reply; both fields keep their defaults when the JSON leaves them out.
 */
package com.alvevel.ui.screens.chat.model

import com.google.gson.annotations.SerializedName

class CheckImageUploadResponse {
    @SerializedName("is_existed")
    var isExist: Boolean = false
    @SerializedName("image_id")
    var imgId: String = ""
}
