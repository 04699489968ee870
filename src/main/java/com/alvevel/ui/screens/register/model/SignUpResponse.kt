/*
 * Maps the JSON sent back after sign-up or login (via the Gson field names) into an
 * AuthenticationData object, filling in defaults for missing values. executeData does the mapping.
 * It also writes some values straight to BlockPref, UserPrefs and AppPrefs rather than into the
 * returned object. It changes several of its own var fields in place as it runs, so those fields
 * read as non-null afterwards. This means the order of steps inside executeData matters, because
 * later steps read the fields that earlier steps normalized.
 */
package com.alvevel.ui.screens.register.model

import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.AppPrefs
import com.alvevel.prefers.BlockPref
import com.alvevel.prefers.UserPrefs

data class SignUpResponse (
    @SerializedName("user_id") private val userId:String?,
    @SerializedName("user_name")private val userName:String?,
    @SerializedName("ava_id") private val avaId:String?,
    @SerializedName("token") private val token:String?,
    @SerializedName("noti_num") private val numNotification:Int,
    @SerializedName("chat_num") private val numMyChat:Int,
    @SerializedName("point") private val point:Int,
    @SerializedName("frd_num") private val numFriend:Int,
    @SerializedName("fav_num") private val numFavourite:Int,
    @SerializedName("fvt_num") private val numFavouriteMe:Int,
    @SerializedName("gender") private val gender:Int,

    @SerializedName("unlck_fvt") private val unlockFavoritePoints:Int,

    @SerializedName("backlst") private val blokedUsersList:ArrayList<String>?,
    @SerializedName("day_bns_pnt") private val dayBnsPnt:Int,
    @SerializedName("save_img_pnt") private val saveImgPnt:Int,
    @SerializedName("unlck_chk_out_pnt") private val unlockWhoCheckMeOutPoints:Int?,
    @SerializedName("unlck_fvt_pnt") private val unlockFavouritePoint:Int,
    @SerializedName("onl_alt_pnt") private val onlineAlertPoints:Int,
    @SerializedName("wink_bomb_pnt") private val winkBombPoints:Int,
    @SerializedName("ivt_frd_pnt") private val inviteFriendPoints:Int,
    @SerializedName("rate_distri_point") private val rateDistributionPoints:Double,
    @SerializedName("ivt_url") private val inviteUrl:String?,
    @SerializedName("look_time") private val lookTime:Int,
    @SerializedName("finish_register_flag") private val finishRegisterFlag:Int,
    @SerializedName("verification_flag") private val verificationFlag:Int,
    @SerializedName("update_email_flag") private val updateEmailFlag:Int,

    @SerializedName("bckstg_pri") private val backstagePrice:Int,
    @SerializedName("bckstg_bonus")   private val backstageBonus:Int,
    @SerializedName("comment_buzz_pnt")  private val commentPoint:Int,
    @SerializedName("chat_pnt") private val chatPnt:Int,

    @SerializedName("user_type") private val userType:Int,
    @SerializedName("email") val email:String?,
    @SerializedName("get_free_point_android") var getFreePointAndroid:Boolean?,
    @SerializedName("switch_browser_android_version") val switchBrowserAndroidVersion:String?,
    @SerializedName("turn_off_user_info_android") var turnOffUserInfoAndroid:Boolean?,
    @SerializedName("turn_off_show_news_android") private var turnOffShowNewsAndroid:Boolean?,
    @SerializedName("application_name") private val applicationName:String?,
    @SerializedName("chk_out_time") private val checkoutTime:Int,
    @SerializedName("fav_time") private val favouriteTime:Int,
    @SerializedName("bckstg_time") private val backstageTime:Int ,

    @SerializedName("android_upgrade_link") private val androidUpgradeLink:String ="",
    @SerializedName("is_verified_age") private val isVerifiedAge:Boolean?,
    @SerializedName("show_tutorial") private var showTutorial:Boolean?,
    @SerializedName("accessed_pages") private val accessedPages:ArrayList<String>?,
    @SerializedName("video_call_waiting") private var videoCallWaiting:Boolean?,
    @SerializedName("voice_call_waiting") private var voiceCallWaiting:Boolean?,

    @SerializedName("is_show_popup_mission") private var isShowPopupMission:Boolean?,
    @SerializedName("unlck_chk_out") private val whoCheckoutMePoint:Int?,
    @SerializedName("home_page_url") private val homepageUrl:String?,

    @SerializedName("pwd") val passWord:String?,

    @SerializedName("is_participation") val isParticipationRanking:Boolean? = null,
    @SerializedName("turn_off_show_virtual_gift") var turnOffShowGift:Boolean = false,
    @SerializedName("turn_off_show_ranking_android") val isTurnOffShowRanking:Boolean? = null,
    @SerializedName("alvevel_pass_review_android") var isAlvevelPassReview:Boolean? = false,

    @SerializedName("account_type") val accountType:Int?,

    @SerializedName("is_first_day_reg") private var isFirstDayReg:Boolean = false

) {

    // Holds the blocked ids joined into one string. It stays empty unless executeData receives a
    // non-empty backlst list.
    var blockedUserList: String = ""
    // Builds a new AuthenticationData on every call, with a missing user id, user name or token
    // becoming an empty string. The avatar id is passed through as it is, including null.
    fun executeData(): AuthenticationData {
        val data=AuthenticationData()
        data.userId = this.userId?:""
        data.userName =this.userName?:""
        data.avatarId =this.avaId
        data.token =this.token?:""
        data.numNotification = this.numNotification
        data.numMyChat =this.numMyChat
        data.numPoint =this.point
        data.numFriend=this.numFriend
        data.numFavourite =this.numFavourite
        data.numFavouriteMe =this.numFavouriteMe
        data.gender =this.gender
        // Blocked users are stored as one string, each id prefixed by a comma
        if(null!=this.blokedUsersList && this.blokedUsersList.size>0){
            var blockUserString = ""
            for (entry in this.blokedUsersList)
                // For example, ["7","9"] becomes ",7,9".
                blockUserString += ",$entry"
            blockedUserList = blockUserString
            // BlockPref is written only when the list has entries, so a null or empty backlst
            // leaves any stored value unchanged.
            BlockPref.get().blockUsers = blockedUserList
        }

        data.unlockFavoritePoints = this.unlockFavoritePoints
        data.dailyBonusPoints = this.dayBnsPnt
        data.saveImagePoints = this.saveImgPnt
        data.unlockFavoritePoints = this.unlockFavoritePoints
        data.onlineAlertPoints = this.onlineAlertPoints
        data.winkBombPoints = this.winkBombPoints
        data.inviteFriendPoints = this.inviteFriendPoints
        data.rateDistributionPoints = this.rateDistributionPoints
        data.inviteUrl = this.inviteUrl
        // The seconds count is stored as text, so 30 becomes "30".
        data.lookAtMeTime = this.lookTime.toString()
        data.finishRegister = this.finishRegisterFlag
        data.verificationFlag = this.verificationFlag
        // Only a flag of exactly 1 counts as true; 0, 2 or any other value gives false.
        data.isUpdateEmail = (this.updateEmailFlag == 1)
        data.backstagePrice = this.backstagePrice
        data.backstageBonus =  this.backstageBonus
        data.commentPoint =  this.commentPoint
        data.chatPoint = this.chatPnt
        data.userType = this.userType
        data.email = this.email
        data.isTurnOffShowGift = this.turnOffShowGift

        // Replaces a missing value with false on this instance, so callers reading the public
        // field afterwards never see null.
        if(this.turnOffUserInfoAndroid==null)
            turnOffUserInfoAndroid = false
        // A sent value is kept and null becomes false; the show-news setting below depends on
        // this.
        if(this.turnOffShowNewsAndroid!=null)
            turnOffShowNewsAndroid = this.turnOffShowNewsAndroid
        else
            this.turnOffShowNewsAndroid = false

        if(whoCheckoutMePoint!=null){
            data.unlockWhoCheckMeOutPoints = whoCheckoutMePoint
        }else{
            data.unlockWhoCheckMeOutPoints = 0
        }
        // This block runs after the one above and overwrites its result. The final value is
        // therefore unlck_chk_out_pnt when present, and 0 otherwise.
        if(this.unlockWhoCheckMeOutPoints!=null){
            data.unlockWhoCheckMeOutPoints =  this.unlockWhoCheckMeOutPoints
        }else{
            data.unlockWhoCheckMeOutPoints = 0
        }

        // Inverts the normalized flag. If the server sends true, news is hidden (false). If it
        // sends false, or nothing, news is shown (true).
        data.isSettingShowNews =  !(this.turnOffShowNewsAndroid?:true)
        data.applicationName = this.applicationName
        data.checkoutTime = this.checkoutTime
        data.favouriteTime = this.favouriteTime
        data.backstageTime = this.backstageTime
        // Missing call flags default to enabled, and the !! below cannot throw because null has
        // just been replaced.
        if(this.videoCallWaiting==null){
            this.videoCallWaiting = true
        }
        data.isEnableVideo = this.videoCallWaiting!!
        if(this.voiceCallWaiting==null){
            this.voiceCallWaiting = true
        }
        data.isEnableVoice = this.voiceCallWaiting!!

        // A response without is_verified_age is treated as age-verified.
        if(isVerifiedAge!=null){
            data.isVerifiedAge = this.isVerifiedAge
        }else{
            data.isVerifiedAge = true
        }

        // After this step showTutorial is never null: a missing value becomes true and false stays
        // false.
        if(this.showTutorial==null || this.showTutorial == true){
            this.showTutorial = true
        }

        // The mission popup preference is written only when the server sends the flag; otherwise
        // the stored choice is kept.
        if(this.isShowPopupMission!=null){
            UserPrefs.get().showMissionPopup = this.isShowPopupMission ?: false
        }

        // Because showTutorial is now non-null, exactly one of the branches runs. With the
        // tutorial on, the server's accessed pages are copied, giving an empty list if none were
        // sent. With the tutorial off, the list is always ["1","2","3","4"].
        val listAccessedPage = ArrayList<String>()
        if(this.showTutorial == true){
            if(accessedPages!=null && accessedPages.size>0){
                for(page in accessedPages.indices){
                    listAccessedPage.add(accessedPages[page])
                }
            }
        }else if(this.showTutorial == false){
            for(page in 1..4){
                listAccessedPage.add("$page")
            }
        }
        data.accessedPages = listAccessedPage

        // The upgrade link is stored only when it is non-empty, so an empty value does not
        // overwrite a link saved earlier.
        if (!TextUtils.isEmpty(androidUpgradeLink))
            AppPrefs.get().setAndroidUpgradleLink(androidUpgradeLink)

        // These three preferences are written on every call, even when the ranking values are
        // null. A response without them can therefore replace what was stored before.
        UserPrefs.get().setParticipationRanking(this.isParticipationRanking)
        AppPrefs.get().setTurnOffShowRanking(this.isTurnOffShowRanking)
        UserPrefs.get().setFirstDayReg(this.isFirstDayReg)
        // The caller gets the mapped object. The preference writes and field changes above have
        // already taken effect by this point.
        return data
    }
}
