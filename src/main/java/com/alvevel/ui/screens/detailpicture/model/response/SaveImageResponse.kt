/*
 * Gson model for the reply to saving an image: the point amount for the save and a point value.
 */
package com.alvevel.ui.screens.detailpicture.model.response

import com.google.gson.annotations.SerializedName

class SaveImageResponse(
    @SerializedName("save_image_point")
    var saveImagePoint: Int = 0,

    @SerializedName("point")
    var point: Int = 0
)
