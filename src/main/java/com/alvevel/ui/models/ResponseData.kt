/*
 * Upload reply wrapper holding the data payload and a status code.
 */
package com.alvevel.ui.models

import com.google.gson.annotations.SerializedName
import com.alvevel.ui.screens.chat.model.UploadResponse

class ResponseData {
    @SerializedName("data")
    var data: UploadResponse? = null
    /**
     * Stays -1 if the response has no code field.
     */
    @SerializedName("code")
    var code = -1
}
