/*
 * Image upload request with a category, a file Uri and a checksum. The token is supplied by the
 * caller rather than read from preferences. The type field marks whether a file was attached.
 */
package com.alvevel.ui.models

import android.net.Uri
import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName

data class UploadImageRequest (
    override var token: String? = null,
    @SerializedName("img_cat") var imgCat: Int = 0,
    @SerializedName("file") var file: Uri? = null,
    @SerializedName("sum") var hashsum: String) : BaseRequest() {

    @SerializedName("type") var type: Int = 0

    init {
        api = "upl_img_version_2"
        // A non-null file switches type to UPLOAD_FILE. Without a file, type stays 0.
        file?.let { file = it; type = UPLOAD_FILE }
    }

    companion object {
        val UPLOAD_FILE = 1
        val BACKSTAGE = 2
        val AVATAR = 3
    }

    /**
     * Builds a text form from the endpoint, token, category and checksum. The file and type are
     * left out.
     */
    override fun toString(): String {
        return "http://upload.example:9117/api=$api&token=$token&img_cat=$imgCat&sum=$hashsum"
    }
}
