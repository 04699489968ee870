/*
 * Gson maps the my-page counters from JSON, and any absent field stays 0.
 */
package com.alvevel.ui.screens.mypage.model

import com.google.gson.annotations.SerializedName

class MyPageInfoResponse {
    @SerializedName("noti_like_num")
    var likeNumber: Int = 0

    @SerializedName("checkout_num")
    var checkOutNumber: Int = 0

    @SerializedName("bckstg_num")
    var backstageNumber: Int = 0

    @SerializedName("buzz_number")
    var buzzNumber: Int = 0

    @SerializedName("fvt_num")
    var favoriteNumber: Int = 0

    /**
     * Caps the text at 20, so 20 gives "20" and 21 gives "20+".
     */
    fun backstageNumberMini(): String {
        return if (backstageNumber <= 20) {
            "$backstageNumber"
        } else {
            "20+"
        }
    }
}
