package com.alvevel.ui.screens.buzz.model

import com.alvevel.prefers.UserPrefs
import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName

/**
 * Posts a buzz: buzzType 0 is a text (buzzValue the text), 1 a picture (buzzValue the image id,
 * caption the optional text). The token is read from UserPrefs when the request is built.
 */
class AddBuzzRequest(
    @SerializedName("buzz_val") var buzzValue: String,
    @SerializedName("buzz_type") var buzzType: Int,
    @SerializedName("caption") var caption: String? = null
) : BaseRequest() {
    init {
        api = "add_buzz"
        token = UserPrefs.get().token
    }
}
