/*
 * Holds one gift record read from JSON, each property filled by Gson from the snake_case key named
 * in its annotation.
 */
package com.alvevel.ui.screens.send.gift.model

import com.google.gson.annotations.SerializedName

class Gift {

    @SerializedName("gift_id")
    var giftId: String
    @SerializedName("gift_name")
    var giftName: String
    @SerializedName("cat_id")
    var categoryId: String
    @SerializedName("gift_inf")
    var giftInfo: String
    @SerializedName("gift_pri")
    var giftPrice: Double

    /**
     * Keys missing from the JSON keep these empty or zero defaults.
     */
    init {
        giftId = ""
        giftName = ""
        categoryId = ""
        giftInfo = ""
        giftPrice = 0.0
    }
}
