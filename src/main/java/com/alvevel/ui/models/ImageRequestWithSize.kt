/*
 * Request for load_img_with_size with an image id and a size. toString builds a URL string that
 * sends the size as width_size, while the serialized field name is size.
 */
package com.alvevel.ui.models

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName

class ImageRequestWithSize(token: String = "",
                           @SerializedName("img_id") var imgId: String = "", 
                           @SerializedName("size") var size: Int = 0) : BaseRequest() {

    init {
        api = "load_img_with_size"
        this.token = token
    }

    override fun toString(): String {
        return "http://images.example:9117/api=$api&token=$token&img_id=$imgId&width_size=$size"
    }
}
