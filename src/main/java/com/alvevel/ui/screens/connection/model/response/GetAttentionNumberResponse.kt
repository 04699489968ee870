/*
 * Gson-mapped reply holding several counters and an in-call flag, each read from the JSON key
 * named in its SerializedName.
 */
package com.alvevel.ui.screens.connection.model.response

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor that Gson can use, and
 * any key absent from the reply leaves zero or false.
 */
class GetAttentionNumberResponse(
    @SerializedName("checkout_num")
    var checkoutNumber: Int = 0,
    @SerializedName("fvt_num")
    var favoriteMeNumber: Int = 0,
    @SerializedName("new_checkout_num")
    var newCheckoutNumber: Int = 0,
    @SerializedName("new_fvt_num")
    var newFavoriteNumber: Int = 0,
    @SerializedName("noti_like_num")
    var notifyLikeNumber: Int = 0,
    @SerializedName("my_footprint_num")
    var myFootprintNumber: Int = 0,
    @SerializedName("unread_num")
    var unreadNumber: Int = 0,
    @SerializedName("noti_num")
    var notifyNumber: Int = 0,
    @SerializedName("fav_num")
    var favoriteNumber: Int = 0,
    @SerializedName("on_call_now")
    var onCallNow: Boolean = false,
)
