/*
 * Maps a server response onto a Gson-annotated data class and turns it into an AuthenticationData
 * for the rest of the app. preExecuteData builds a new AuthenticationData from the raw fields,
 * filling in defaults for missing values. It also writes some of those values into BlockPref,
 * UserPrefs and AppPrefs as side effects. Call it before reading authenData, which stays null
 * until then. It also rewrites the nullable call and tutorial flags in place, so toJson called
 * afterwards serializes those filled-in defaults along with authenData.
 */
package com.alvevel.ui.screens.checkcodeforgot.model.response

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.AppPrefs
import com.alvevel.prefers.BlockPref
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.register.model.AuthenticationData

data class SendCode(
    @SerializedName("user_id")
    private val userId: String? = null,
    @SerializedName("user_name")
    private val userName: String? = null,
    @SerializedName("ava_id")
    private val avatarId: String? = null,
    @SerializedName("token")
    private val token: String? = null,
    @SerializedName("noti_num")
    private val numberNotification: Int = 0,
    @SerializedName("chat_num")
    private val chatNumber: Int = 0,
    @SerializedName("point")
    private val point: Int = 0,
    @SerializedName("frd_num")
    private val friendNumber: Int = 0,
    @SerializedName("fav_num")
    private val favouriteNumber: Int = 0,
    @SerializedName("gender")
    private val gender: Int = 0,
    @SerializedName("backlst")
    private val blackList: List<String>? = null,
    @SerializedName("unlck_fvt")
    private val unlockFavourite: Int = 0,
    @SerializedName("unlck_chk_out")
    private val unlockCkeckOut: Int = 0,
    @SerializedName("day_bns_pnt")
    private val bonusPoint: Int = 0,
    @SerializedName("save_img_pnt")
    private val saveImagePoint: Int = 0,
    @SerializedName("unlck_chk_out_pnt")
    private val unlockCheckoutPoint: Int = 0,
    @SerializedName("unlck_fvt_pnt")
    private val unlockFavouritePoint: Int = 0,
    @SerializedName("onl_alt_pnt")
    private val onlineAlertPoint: Int = 0,
    @SerializedName("wink_bomb_pnt")
    private val winkBombPoint: Int = 0,
    @SerializedName("ivt_frd_pnt")
    private val inviteFriendPoint: Int = 0,
    @SerializedName("rate_distri_point")
    private val rateDistriPoint: Int = 0,
    @SerializedName("wink_bomb_num")
    private val winkBombNumber: Int = 0,
    @SerializedName("ivt_url")
    private val inviteUrl: String? = null,
    @SerializedName("look_time")
    private val lookTime: String? = null,
    @SerializedName("update_email_flag")
    private val updateEmailFlag: Int = 0,
    @SerializedName("finish_register_flag")
    private val finishRegisterFlag: Int = 0,
    @SerializedName("default_template")
    private val defaultTemplate: String? = null,
    @SerializedName("turn_off_show_news_android")
    private val isShowNews: Boolean = false,
    @SerializedName("application_name")
    private val applicationName: String? = null,
    @SerializedName("chk_out_time")
    private val checkoutTime: Int = 0,
    @SerializedName("bckstg_time")
    private val backstageTime: Int = 0,
    @SerializedName("video_call_waiting")
    private var isVideoCallWaiting: Boolean? = null,
    @SerializedName("voice_call_waiting")
    private var isVoiceCallWaiting: Boolean? = null,
    @SerializedName("android_upgrade_link")
    private val androidUpgradeLink: String? = null,
    @SerializedName("login_bonus_img_id")
    private val loginBonusImageId: String? = null,
    @SerializedName("is_verified_age")
    private var isVerifiedAge: Boolean? = null,
    @SerializedName("fav_time")
    private val favouriteTime: Int = 0,
    @SerializedName("is_participation")
    private var isParticipationRanking: Boolean? = null,
    @SerializedName("turn_off_show_ranking_android")
    private var isTurnOffShowRanking: Boolean? = null,
    @SerializedName("alvevel_pass_review_android")
    var isAlvevelPassReview: Boolean? = false,
    @SerializedName("show_tutorial")
    private var showTutorial: Boolean?,
    @SerializedName("accessed_pages")
    private val accessedPages: ArrayList<String>?
) {
    // Each preExecuteData call replaces this with a fresh object, so changes made to an earlier
    // instance are dropped.
    var authenData: AuthenticationData? = null
    // Stays "" when blackList is null or empty; otherwise it holds every id, each one preceded by
    // a comma.
    var blockedUserList: String = ""

    fun preExecuteData() {
        authenData = AuthenticationData()
        authenData?.apply {
            this.userId = this@SendCode.userId ?: ""
            this.userName = this@SendCode.userName ?: ""
            this.avatarId = this@SendCode.avatarId
            this.token = this@SendCode.token ?: ""
            this.numNotification = numberNotification
            this.numMyChat = chatNumber
            this.numPoint = point
            this.numFriend = friendNumber
            this.numFavourite = favouriteNumber
            this.gender = this@SendCode.gender

            // For ["7", "9"] the loop builds ",7,9". BlockPref is written only in this branch, so
            // an empty or missing list leaves any previously stored value in place.
            if (blackList?.isNotEmpty() == true) {
                var users = ""
                for (item in blackList) {
                    users += ",$item"
                }
                blockedUserList = users
                BlockPref.get().blockUsers = blockedUserList
            }

            unlockFavoritePoints = unlockFavourite
            saveImagePoints = saveImagePoint
            unlockWhoCheckMeOutPoints = unlockCheckoutPoint
            unlockFavoritePoints = unlockFavouritePoint
            onlineAlertPoints = onlineAlertPoint
            winkBombPoints = winkBombNumber
            inviteFriendPoints = inviteFriendPoint
            rateDistributionPoints = rateDistriPoint.toDouble()
            winkBombPoints = winkBombPoint
            inviteUrl = this@SendCode.inviteUrl
            // A null lookTime becomes the four-character text "null" here, not an empty string.
            lookAtMeTime = lookTime.toString()
            isFinishRegister = finishRegisterFlag

            // Only the exact value 1 counts as true; 0, 2 or any other number gives false.
            isUpdateEmail = updateEmailFlag == 1

            this.isVerifiedAge = this@SendCode.isVerifiedAge ?: false

            this.defaultTemplate = this@SendCode.defaultTemplate ?: ""
            this.applicationName = this@SendCode.applicationName
            this.checkoutTime = this@SendCode.checkoutTime
            this.favouriteTime = this@SendCode.favouriteTime
            this.backstageTime = this@SendCode.backstageTime

            // Calls are allowed unless the server explicitly turns them off
            if (this@SendCode.isVideoCallWaiting == null) this@SendCode.isVideoCallWaiting = true
            isEnableVideo = this@SendCode.isVideoCallWaiting ?: false
            if (this@SendCode.isVoiceCallWaiting == null) this@SendCode.isVoiceCallWaiting = true
            isEnableVoice = this@SendCode.isVoiceCallWaiting ?: false

            // This overrides the assignment a few lines above. A missing value now ends up true,
            // while an explicit false from the server stays false.
            if (this@SendCode.isVerifiedAge != null) {
                this.isVerifiedAge = this@SendCode.isVerifiedAge ?: false
            } else {
                this.isVerifiedAge = true
            }

            // A null template leaves the stored preference untouched, but an empty string is still
            // written.
            if (this@SendCode.defaultTemplate != null) {
                UserPrefs.get().defaultTemplate = this@SendCode.defaultTemplate
            }

            // TextUtils.isEmpty is true for both null and "", so either keeps the previously
            // stored link; the let only satisfies the nullable type.
            if (!TextUtils.isEmpty(androidUpgradeLink)) {
                androidUpgradeLink?.let { AppPrefs.get().androidUpgradleLink = it }
            }
            if (!TextUtils.isEmpty(loginBonusImageId)) {
                loginBonusImageId?.let { UserPrefs.get().loginBonusImageId = it }
            }
            // Unlike the preferences above, both ranking values are written even when null, so a
            // missing field overwrites whatever was stored before.
            UserPrefs.get().participationRanking = isParticipationRanking
            AppPrefs.get().turnOffShowRanking = isTurnOffShowRanking
            // A missing flag is treated as true and written back into the field, which makes the
            // non-null assertions below hold.
            if (showTutorial == null) showTutorial = true
            val pages = arrayListOf<String>()
            // When true, the server's pages are copied in order; a null or empty list yields an
            // empty pages list.
            if (showTutorial!!) {
                val itemSize = this@SendCode.accessedPages?.size ?: 0
                if (itemSize > 0 && this@SendCode.accessedPages != null) {
                    for (it in 0 until itemSize) {
                        pages.add(this@SendCode.accessedPages!![it])
                    }
                }
            } else {
                // Here showTutorial is already known to be false, so pages always becomes "1",
                // "2", "3", "4", because until excludes 5.
                if (!showTutorial!!) {
                    for (i in 1 until 5) {
                        pages.add("$i")
                    }
                }
            }
            // This reaches the same object as the apply receiver, because authenData was set at
            // the top of this method.
            this@SendCode.authenData?.accessedPages = pages

        }
    }

    // Gson serializes the constructor fields under their SerializedName keys, and it also includes
    // authenData and blockedUserList as they stand after any preExecuteData call.
    fun toJson(): String = Gson().toJson(this)
}
