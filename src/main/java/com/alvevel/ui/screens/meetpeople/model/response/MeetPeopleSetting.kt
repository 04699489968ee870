/*
 * Holds the meet-people search settings and is mapped to and from JSON through Gson field names.
 * Every field defaults to a MeetPeopleSettingUtils constant except region, so a setting with no
 * values still yields a complete request.
 */
package com.alvevel.ui.screens.meetpeople.model.response

import com.google.gson.annotations.SerializedName
import com.alvevel.ui.screens.meetpeople.utils.MeetPeopleSettingUtils

data class MeetPeopleSetting(
    @SerializedName("minAge") var minAge: Int = MeetPeopleSettingUtils.MIN_AGE_DEFAULT,
    @SerializedName("maxAge") var maxAge: Int = MeetPeopleSettingUtils.MAX_AGE_DEFAULT,
    @SerializedName("distance") var distance: Int = MeetPeopleSettingUtils.DISTANCE_DEFAULT,
    @SerializedName("region") var region: String = "",
    @SerializedName("filter") var filter: Int = MeetPeopleSettingUtils.FILTER_DEFAULT,
    @SerializedName("sortType") var sortType: Int = MeetPeopleSettingUtils.SORT_DEFAULT,
    @SerializedName("isNewLogin") var isNewLogin: Boolean = MeetPeopleSettingUtils.IS_NEW_LOGIN_DEFAULT,
)
