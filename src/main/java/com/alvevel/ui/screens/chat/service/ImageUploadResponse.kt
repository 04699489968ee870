/*
 * Gson model for an upload reply carrying an image id; code stays -1 and data null when the JSON
 * omits them.
 */
package com.alvevel.ui.screens.chat.service

import com.google.gson.annotations.SerializedName

class ImageUploadResponse {

    @SerializedName("data")
    var data: ImageUpload? = null

    @SerializedName("code")
    var code: Int = -1

    class ImageUpload {

        @SerializedName("image_id")
        var imgId: String = ""
    }
}
