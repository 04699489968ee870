/*
 * Gson model for an upload reply carrying a file id; code stays -1 and data null when the JSON
 * omits them.
 */
package com.alvevel.ui.screens.chat.service

import com.google.gson.annotations.SerializedName

class FileUploadResponse {

    @SerializedName("data")
    var data: FileUpload? = null

    @SerializedName("code")
    var code: Int = -1

    class FileUpload {

        @SerializedName("file_id")
        var fileId: String = ""
    }
}
