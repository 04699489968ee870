package com.alvevel.ui.screens.meetpeople.model.response

import com.google.gson.annotations.SerializedName

/**
 * A banner of the people list: its picture is loaded from the image server by imageId.
 */
class Banner(
    @SerializedName("img_id")
    var imageId: String? = null
)
