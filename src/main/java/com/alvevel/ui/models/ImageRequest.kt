/*
 * Request for the load_img API that names one image by id and one kind from the companion
 * constants. toString renders the same fields as a query-style URL string.
 */
package com.alvevel.ui.models

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName

class ImageRequest(
        token: String = "",
    imgKind: Int = 0,
    @SerializedName("img_id") var imgId: String
) : BaseRequest() {
    @SerializedName("img_kind")
    var imgKind: Int = 0

    /**
     * token and imgKind are plain constructor parameters rather than properties, so they are
     * copied into the inherited token and the serialized property here.
     */
    init {
        api = API
        this.token = token
        this.imgKind = imgKind
    }

    override fun toString(): String {
        return "http://images.example:9117/api=" + api + "&token=" + token +
                "&img_id=" + imgId + "&img_kind=" + imgKind
    }

    companion object {
        const val IMAGE_VERIFY = 7
        const val BANNER = 6
        const val STICKER_CATEGORY = 5
        const val GIFT = 4
        const val STICKER = 3
        const val ORIGINAL = 2
        const val THUMBNAIL = 1
        const val API = "load_img"
    }
}
