/*
 * Models the reply after a gift is sent: numeric fields such as point and age, text fields, and
 * the gift's English and Japanese names and price.
 */
package com.alvevel.ui.screens.send.gift.model

import com.google.gson.annotations.SerializedName

/**
 * Unlike Gift, the gift_pri key is typed as a String here.
 */
data class ResponseSendGift(
    @SerializedName("point")
    var point: Int = 0,
    @SerializedName("age")
    var age: Int = 0,
    @SerializedName("region")
    var region: Int = 0,
    @SerializedName("gender")
    var gender: Int = 0,
    @SerializedName("appearance_time")
    var appearanceTime: String,
    @SerializedName("job")
    var job: Int,
    @SerializedName("type_of_man")
    var typeOfMan: String,
    @SerializedName("en_name")
    var giftNameEng: String,
    @SerializedName("jp_name")
    var giftNameJp: String,
    @SerializedName("gift_pri")
    var giftPrice: String
)
