/*
 * Holds the unlock-check reply: unlock status, points, price, and the bckstg rate, count, price
 * and bonus fields, read from their shortened JSON keys.
 */
package com.alvevel.ui.models

import com.google.gson.annotations.SerializedName

data class CheckUnlockResponse(
        @SerializedName("is_unlck") var isUnlck: Int,
        @SerializedName("point") var point: Int,
        @SerializedName("bckstg_rate") var bckstgRate: Double,
        @SerializedName("bckstg_num") var bckstgNum: Int,
        @SerializedName("user_rate_num") var userRateNum: Int,
        @SerializedName("rate_point") var ratePoint: Int,
        @SerializedName("bckstg_pri") var bckstgPri: Int,
        @SerializedName("bckstg_bonus") var bckstgBonus: Int,
        @SerializedName("received_point") var receivedPoint: Int,
        @SerializedName("price") var price: Int
) {
    /**
     * True only when is_unlck equals 1; 0 or any other value gives false.
     */
    val isUnlock: Boolean
        get() = isUnlck == 1
}
