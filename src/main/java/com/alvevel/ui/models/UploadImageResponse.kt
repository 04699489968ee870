/*
 * Upload reply with the new image id and a nullable approval flag.
 */
package com.alvevel.ui.models

import com.google.gson.annotations.SerializedName

data class UploadImageResponse(
    @SerializedName("image_id") var imgId: String = "",
    @SerializedName("is_app") var isApproved: Int? = null
)
