/*
 * Carries the profile-save call upd_user_inf. newInstance copies the edit screen's UserProfileInfo
 * into these nullable fields, and they go out under their SerializedName keys together with the
 * token it is given. A choice still at -1 becomes null and so is left out. The text fields, region
 * and gender are copied as they are.
 */
package com.alvevel.ui.screens.editprofile.model

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName

/**
 * Saves the user's profile. Null fields are left out of the JSON, so the server keeps them as
 * they are.
 */
class UserInfoUpdateRequest : BaseRequest() {
    @SerializedName("user_name")
    var userName: String? = null

    @SerializedName("about")
    var about: String? = null

    @SerializedName("region")
    var region: Int? = null

    @SerializedName("gender")
    var gender: Int? = null

    @SerializedName("job")
    var job: Int? = null

    @SerializedName("fetish")
    var fetish: String? = null

    @SerializedName("type_man")
    var typeMan: String? = null

    @SerializedName("hobby")
    var hobby: String? = null

    @SerializedName("cute_type")
    var cuteType: Int? = null

    @SerializedName("married_history")
    var marriedHistory: Int? = null

    @SerializedName("about_your_husband")
    var aboutYourHusband: Int? = null

    @SerializedName("about_your_style")
    var aboutYourStyle: Int? = null

    @SerializedName("join_hours")
    var joinHours: Int? = null

    @SerializedName("love_affair")
    var loveAffair: Int? = null

    @SerializedName("my_worries")
    var myWorries: String? = null

    @SerializedName("expertise")
    var expertise: String? = null

    @SerializedName("introduction")
    var introduction: String? = null

    init {
        api = "upd_user_inf"
    }

    companion object {
        /**
         * The whole profile as the edit screen holds it; -1 (unset) choices are left out.
         */
        fun newInstance(token: String?, info: UserProfileInfo): UserInfoUpdateRequest {
            // The two models use different field names: message is sent as about, name as
            // user_name and worries as my_worries. appealComment and birthday are not copied, so
            // this call never sends them.
            return UserInfoUpdateRequest().apply {
                this.token = token
                about = info.message
                userName = info.name
                region = info.region
                // region and gender have no -1 check, so their value is always sent, 0 included.
                gender = info.gender
                // Example: job -1 gives null, so the job key is absent. Job 0 passes the check and
                // is sent as 0.
                job = info.job.takeIf { it > -1 }
                fetish = info.fetish
                typeMan = info.typeMan
                hobby = info.hobby
                cuteType = info.cuteType.takeIf { it > -1 }
                marriedHistory = info.marriedHistory.takeIf { it > -1 }
                aboutYourHusband = info.aboutYourHusband.takeIf { it > -1 }
                aboutYourStyle = info.aboutYourStyle.takeIf { it > -1 }
                joinHours = info.joinHours.takeIf { it > -1 }
                loveAffair = info.loveAffair.takeIf { it > -1 }
                myWorries = info.worries
                expertise = info.expertise
                introduction = info.introduction
            }
        }
    }
}
