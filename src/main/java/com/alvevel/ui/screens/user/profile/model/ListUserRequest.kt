/*
 * Carries the filters for a user list query: sort, filter, new-login flag, age range, location,
 * distance and paging by skip and take, each property mapped to its JSON key by Gson.
 */
package com.alvevel.ui.screens.user.profile.model

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName

class ListUserRequest(
        token       : String?          ,
        @SerializedName("sort_type")
        var sortType    : Int          ,
        @SerializedName("filter")
        var filter      : Int          ,

        @SerializedName("is_new_login")
        var isNewLogin  : Boolean      ,

        @SerializedName("lower_age")
        var minAge      : Int          ,
        @SerializedName("upper_age")
        var maxAge      : Int          ,
        @SerializedName("long")
        var longitude   : Double       ,
        @SerializedName("lat")
        var latitude    : Double       ,
        @SerializedName("distance")
        var distance    : Int          ,

        @SerializedName("skip")
        var skip        : Int          ,
        @SerializedName("take")
        var take        : Int          ,
) : BaseRequest() {

        init {
                this.api  = "list_user_profile"
                // Unlike the other requests, the token comes from the caller rather than UserPrefs
                // and may be null; it is a plain constructor parameter, so it reaches the request
                // only through this inherited field.
                this.token      = token
        }
}
