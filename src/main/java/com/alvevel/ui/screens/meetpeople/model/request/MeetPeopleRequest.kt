package com.alvevel.ui.screens.meetpeople.model.request

import com.alvevel.prefers.UserPrefs
import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName

/**
 * One page (skip, take) of the people list, filtered by age, distance or regions and sorted by
 * login (sort_type 1) or registration time (2). The token is read from UserPrefs when the request
 * is built.
 */
class MeetPeopleRequest(
    def: Int,
    abv: Int,
    @SerializedName("long") var lng: Double,
    @SerializedName("lat") var lat: Double,
    dis: Int,
    @SerializedName("skip") var skip: Int,
    @SerializedName("take") var take: Int,
    sortType: Int,
    isNewLogin: Boolean,
    @SerializedName("filter") var filter: Int,
    @SerializedName("region") var region: IntArray?
) : BaseRequest() {

    @SerializedName("lower_age")
    var lower_age: Int = def

    @SerializedName("upper_age")
    var upper_age: Int = abv

    @SerializedName("distance")
    var distance: Int = dis

    @SerializedName("sort_type")
    var sort_type: Int = sortType

    @SerializedName("is_new_login")
    var is_new_login: Boolean = isNewLogin

    init {
        api = "meet_people"
        token = UserPrefs.get().token
    }
}
