package com.alvevel.api

import com.google.gson.annotations.SerializedName

/**
 * Reply of get_backend_setting: the review-mode switches and point prices, under the names that
 * the log-in reply uses for the same values.
 */
data class BackendSetting(
    @SerializedName("switch_browser_android_version") val switchBrowserVersion: String? = null,
    @SerializedName("get_free_point_android") val isEnableGetFreePoint: Boolean = false,
    @SerializedName("turn_off_user_info_android") val isTurnOffUserInfo: Boolean = false,
    @SerializedName("turn_off_show_virtual_gift") val turnOffShowGift: Boolean = false,
    @SerializedName("save_img_pnt") val saveImagePoints: Int? = null,
    @SerializedName("onl_alt_pnt") val onlineAlertPoints: Int? = null,
    @SerializedName("bckstg_time") val backstageTime: Int? = null,
    @SerializedName("bckstg_pri") val backstagePrice: Int? = null,
    @SerializedName("turn_off_show_ranking_android") val turnOffShowRankingAndroid: Boolean? = null
)
