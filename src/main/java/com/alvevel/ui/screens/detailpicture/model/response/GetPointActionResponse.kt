/*
 * Gson model for the point amounts of actions on the picture screen: saving an image, chatting,
 * commenting and unlocking backstage content, with a separate bonus. Each amount defaults to 0
 * when its key is absent.
 */
package com.alvevel.ui.screens.detailpicture.model.response

import com.google.gson.annotations.SerializedName

class GetPointActionResponse(
    @SerializedName("save_image_point")
    var saveImagePoint: Int = 0,

    @SerializedName("chat_point")
    var chatPoint: Int = 0,

    @SerializedName("unlock_backstage_point")
    var unlockBackstagePoint: Int = 0,

    @SerializedName("unlock_backstage_bonus_point")
    var unlockBackstageBonusPoint: Int = 0,

    @SerializedName("comment_point")
    var commentPoint: Int = 0
)
