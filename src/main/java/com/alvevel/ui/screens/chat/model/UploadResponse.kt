/*
 * Upload reply; fileId is read from the JSON key image_id and stays empty if it is missing.
 */
package com.alvevel.ui.screens.chat.model

import com.google.gson.annotations.SerializedName

class UploadResponse {
    @SerializedName("image_id")
    var fileId: String = ""
}
