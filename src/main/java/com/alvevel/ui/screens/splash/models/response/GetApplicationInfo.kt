/*
 * Holds Android feature settings that Gson fills from the server's application info response, most
 * of them as nullable Booleans. preExcuteData changes this instance in place and returns it, so it
 * can be chained straight after parsing; fields it does not touch keep whatever Gson set.
 */
package com.alvevel.ui.screens.splash.models.response

import com.google.gson.annotations.SerializedName

class GetApplicationInfo {

    @SerializedName("login_by_mocom_android")
    var loginByMocomAndroid: Boolean? = null

    @SerializedName("alvevel_pass_review_android")
    var isAlvevelPassReview: Boolean? = false

    @SerializedName("turn_off_show_news_android")
    var turnOffShowNewsAndroid: Boolean? = null

    @SerializedName("switch_browser_android")
    var switchBrowserAndroid: Boolean? = null

    @SerializedName("switch_browser_android_version")
    var switchBrowserAndroidVersion: String? = null

    @SerializedName("get_free_point_android")
    var getFreePointAndroid: Boolean? = null

    @SerializedName("turn_off_user_info_android")
    var turnOffUserInfoAndroid: Boolean? = null

    @SerializedName("lst_user_id_of_system_account")
    var mSystemIdList: Set<String>? = null

    @SerializedName("turn_off_show_ranking_android")
    var isTurnOffShowRanking: Boolean = false

    @SerializedName("turn_off_show_virtual_gift")
    var turnOffShowGift: Boolean = false

    /**
     * Replaces nulls with false and inverts a non-null switchBrowserAndroid, so calling this twice
     * restores the received value. loginByMocomAndroid and isAlvevelPassReview are left as received.
     */
    fun preExcuteData(): GetApplicationInfo {
        if (switchBrowserAndroid == null)
            switchBrowserAndroid = false
        else switchBrowserAndroid = !switchBrowserAndroid!!
        if (getFreePointAndroid == null) getFreePointAndroid = false
        if (turnOffUserInfoAndroid == null) turnOffUserInfoAndroid = false
        if (turnOffShowNewsAndroid == null) turnOffShowNewsAndroid = false
        return this
    }

}
