/*
 * Holds the server's login reply, which Gson fills from the SerializedName keys, and turns it into
 * an AuthenticationData plus several stored preferences. preExcuteData must run before authenData
 * is read, because it is the only place that assigns that lateinit property. The method copies
 * most counters and prices into authenData, replaces missing values with defaults, and writes the
 * block list, template id, mission popup, upgrade link, bonus image and ranking flags to the
 * BlockPref, UserPrefs and AppPrefs singletons. Each further call builds a new AuthenticationData
 * and writes those preferences again.
 */
package com.alvevel.ui.screens.first.model

import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.AppPrefs
import com.alvevel.prefers.BlockPref
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.register.model.AuthenticationData

data class LoginResponse(
    @SerializedName("user_id") private val userId: String?,
    @SerializedName("user_name") private val userName: String?,
    @SerializedName("ava_id") private var avaId: String?,
    @SerializedName("fb_id") private val fbId: String?,
    @SerializedName("token") private var token: String?,
    @SerializedName("noti_num") private val numNotification: Int,
    @SerializedName("chat_num") private val chatNum: Int,
    @SerializedName("point") private var point: Int,
    @SerializedName("frd_num") private val numFriend: Int,
    @SerializedName("fav_num") private val numFavourite: Int,
    @SerializedName("fvt_num") private val numFavouriteMe: Int,
    @SerializedName("gender") private var gender: Int,
    @SerializedName("unlck_fvt") private val unlockFavoritePoints: Int,
    @SerializedName("backlst") private val blokedUsersList: ArrayList<String>?,
    @SerializedName("checkout_num") private val checkoutNum: Int,
    @SerializedName("day_bns_pnt") private val dailyBonusPoints: Int,
    @SerializedName("save_img_pnt") private val saveImagePoints: Int,
    @SerializedName("unlck_chk_out_pnt") private val unlockWhoCheckMeOutPoints: Int,
    @SerializedName("unlck_fvt_pnt") private val unlockFavoritePointsPnt: Int,
    @SerializedName("onl_alt_pnt") private val onlineAlertPoints: Int,
    @SerializedName("wink_bomb_pnt") private val winkBombPoints: Int,
    @SerializedName("ivt_frd_pnt") private val inviteFriendPoints: Int,
    @SerializedName("rate_distri_point") private val rateDistriPoint: Double,
    @SerializedName("wink_bomb_num") private val winkBombNum: Int,
    @SerializedName("ivt_url") private val inviteUrl: String? = null,
    @SerializedName("look_time") private val lookTime: Int,
    @SerializedName("finish_register_flag") private val finishRegisterFlag: Int,
    @SerializedName("verification_flag") private val verificationFlag: Int,
    @SerializedName("update_email_flag") private val updateEmailFlag: Int,
    @SerializedName("bckstg_pri") private val backstagePrice: Int,
    @SerializedName("bckstg_bonus") private val backstageBonus: Int,
    @SerializedName("comment_buzz_pnt") private val commentPoint: Int,
    @SerializedName("chat_pnt") private val chatPnt: Int,
    @SerializedName("default_template") private var defaultTemplate: String?,
    @SerializedName("get_free_point_android") var getFreePointAndroid: Boolean = true,
    @SerializedName("turn_off_user_info_android") var turnOffUserInfoAndroid: Boolean = true,
    @SerializedName("turn_off_show_news_android") private var turnOffShowNewsAndroid: Boolean?,
    @SerializedName("application_name") private var applicationName: String?,
    @SerializedName("chk_out_time") private val checkoutTime: Int,
    @SerializedName("fav_time") private val favouriteTime: Int,
    @SerializedName("bckstg_time") private val backstageTime: Int,
    @SerializedName("android_upgrade_link")
    private val androidUpgradeLink: String = "",
    @SerializedName("login_bonus_img_id")
    private val loginBonusImgId: String = "",
    @SerializedName("is_verified_age")
    private val isVerifiedAge: Boolean?,
    @SerializedName("show_tutorial")
    private var showTutorial: Boolean?,
    @SerializedName("accessed_pages")
    private val accessedPages: ArrayList<String>?,
    @SerializedName("video_call_waiting")
    private var videoCallWaiting: Boolean?,
    @SerializedName("voice_call_waiting")
    private var voiceCallWaiting: Boolean?,
    @SerializedName("is_show_popup_mission")
    private val isShowPopupMission: Boolean?,
    @SerializedName("defaultTemplate_id")
    private val defaultTemplateid: String?,
    @SerializedName("user_type")
    private val userType: Int,
    @SerializedName("switch_browser_android_version")
    val switchBrowserAndroidVersion : String,
    @SerializedName("is_participation")
    val isParticipationRanking: Boolean?,
    @SerializedName("email")
    private var email: String?,
    @SerializedName("reg_date")
    private var regDate: String,
    @SerializedName("turn_off_show_virtual_gift")
    var turnOffShowGift: Boolean = false,
    @SerializedName("turn_off_show_ranking_android")
    private var isTurnOffShowRanking: Boolean = false,
    @SerializedName("alvevel_pass_review_android")
    var isAlvevelPassReview: Boolean? = false,
    @SerializedName("account_type")
    val accountType: Int?,
    @SerializedName("is_first_day_reg")
    private var isFirstDayReg: Boolean = false,


    ) {
    // Reading this before preExcuteData has run throws UninitializedPropertyAccessException.
    lateinit var authenData: AuthenticationData
    // Set only when the reply carries blocked ids, so an empty reply leaves the previous string
    // here while the stored preference is cleared.
    private var blockedUserList: String = ""
    // Fills authenData from the reply and, as a side effect, updates the shared preference stores,
    // so later readers of those stores see this login's values.
    fun preExcuteData() {
        authenData = AuthenticationData()
        // A null id, name or token becomes an empty string, while the avatar id is passed on as it
        // is, null included.
        authenData.setUserId(userId ?: "")
        authenData.setUserName(userName ?: "")
        authenData.setAvatarId(avaId)
        authenData.setToken(token ?: "")
        authenData.setNumNotification(numNotification)
        authenData.setNumMyChat(chatNum)
        authenData.setNumPoint(point)
        authenData.setNumFriend(numFriend)
        authenData.setNumFavourite(numFavourite)
        authenData.setNumFavouriteMe(numFavouriteMe)
        authenData.setGender(gender)
        authenData.setNumFavouriteMe(numFavouriteMe)
        // A non-empty list rewrites the stored block list, and a null or empty list clears it.
        // For example, ["7","9"] is stored as ",7,9".
        if (blokedUsersList != null && blokedUsersList.size > 0) {
            // Each blocked id is prefixed with a comma
            var tempList = ""
            for (item in blokedUsersList) {
                tempList += "," + item
            }
            blockedUserList = tempList
            // The joined string replaces the whole stored value, so ids blocked before this login
            // and missing from the reply are no longer stored.
            BlockPref.get().blockUsers = blockedUserList
        } else {
            BlockPref.get().blockUsers = ""
        }
        authenData.setUnlockFavoritePoints(unlockFavoritePoints)
        authenData.setUnlockWhoCheckMeOutPoints(checkoutNum)
        authenData.setDailyBonusPoints(dailyBonusPoints)
        authenData.setSaveImagePoints(saveImagePoints)
        authenData.setUnlockWhoCheckMeOutPoints(unlockWhoCheckMeOutPoints)
        authenData.setUnlockFavoritePoints(unlockFavoritePointsPnt)
        authenData.setOnlineAlertPoints(onlineAlertPoints)
        authenData.setWinkBombPoints(winkBombNum)
        authenData.setWinkBombPoints(winkBombPoints)
        authenData.setInviteFriendPoints(inviteFriendPoints)
        authenData.setRateDistributionPoints(rateDistriPoint)
        authenData.setInviteUrl(inviteUrl)
        // The look time is handed over as text, so 30 becomes "30".
        authenData.setLookAtMeTime(lookTime.toString())
        authenData.setFinishRegister(finishRegisterFlag)
        authenData.setVerificationFlag(verificationFlag)
        // Only a flag of exactly 1 means the email must be updated; 0, 2 or any other number gives
        // false.
        authenData.setUpdateEmail(updateEmailFlag == 1)
        authenData.setBackstagePrice(backstagePrice)
        authenData.setBackstageBonus(backstageBonus)
        authenData.setCommentPoint(commentPoint)
        authenData.setChatPoint(chatPnt)
        authenData.setUserType(userType)
        authenData.setEmail(email)
        authenData.setRegDate(regDate)
        // A missing template name is passed as an empty string.
        authenData.setDefaultTemplate(defaultTemplate ?: "")
        authenData.setTurnOffShowGift(turnOffShowGift)
        // A missing template id leaves the id stored by an earlier login in place instead of
        // clearing it.
        if (defaultTemplateid != null) {
            UserPrefs.get().setDefaultTemplateId(defaultTemplateid)
        }
        var getFreePointAndroid = getFreePointAndroid
        turnOffUserInfoAndroid = turnOffUserInfoAndroid
        // The server sends a turn-off flag and authenData stores the opposite as a show setting,
        // so false becomes true. A missing flag counts as turned off, which hides news.
        authenData.setSettingShowNews(!(turnOffShowNewsAndroid ?: true))
        authenData.setApplicationName(applicationName)

        authenData.setCheckoutTime(checkoutTime)
        authenData.setFavouriteTime(favouriteTime)
        authenData.setBackstageTime(backstageTime)

        // setEnableVideo runs only when the server sent a value; a null value just sets this field
        // to true and leaves authenData's own setting as it was.
        if (videoCallWaiting == null) {
            videoCallWaiting = true;
        } else {
            authenData.setEnableVideo(videoCallWaiting ?: true)
        }

        // Voice works the same way: authenData is updated only when the reply has a value.
        if (voiceCallWaiting == null) {
            voiceCallWaiting = true;
        } else {
            authenData.setEnableVoice(voiceCallWaiting ?: true)
        }

        // A missing age check counts as verified.
        authenData.setVerifiedAge(isVerifiedAge ?: true)

        // A missing tutorial flag is treated as true, which makes the next block copy the pages
        // the server listed.
        if (showTutorial == null) {
            showTutorial = true
        }

        if (isShowPopupMission != null) {
            UserPrefs.get().setShowMissionPopup(isShowPopupMission)
        }

        // When the tutorial is shown, the server's page ids are copied in order, and a null or
        // empty list gives no pages. When it is not shown, the fixed ids "1" to "4" are used, so
        // showTutorial false gives ["1","2","3","4"].
        val listId = ArrayList<String>()
        if (showTutorial!!) {
            if (accessedPages != null && accessedPages.size > 0) {
                for (i in 0 until accessedPages?.size!!) {
                    listId.add(accessedPages.get(i));
                }
            }
        } else if (!showTutorial!!){
            for (i in 1..4) {
                listId.add(i.toString()+"");
            }
        }
        authenData.setAccessedPages(listId);


        // The upgrade link is stored only when it is non-empty, so an empty value keeps the link
        // saved by an earlier login.
        if (!TextUtils.isEmpty(androidUpgradeLink)){
            AppPrefs.get().setAndroidUpgradleLink(androidUpgradeLink)
        }

        // The bonus image id is always written, so an empty value clears any id left from an
        // earlier login.
        if (!TextUtils.isEmpty(loginBonusImgId)){
            UserPrefs.get().setLoginBonusImageId(loginBonusImgId)
        }else{
            UserPrefs.get().setLoginBonusImageId("")
        }

        // The participation flag is passed on even when it is null.
        UserPrefs.get().setParticipationRanking(isParticipationRanking)
        // These last two flags have defaults, so a value is written on every call.
        AppPrefs.get().setTurnOffShowRanking(isTurnOffShowRanking)
        UserPrefs.get().setFirstDayReg(isFirstDayReg)
    }
}
