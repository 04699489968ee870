/*
 * Unblock reply carrying the fav_num and frd_num counts; a missing field stays 0.
 */
package com.alvevel.ui.screens.footprint.model.response

import com.google.gson.annotations.SerializedName

data class RemoveBlockUserResponse (
    @SerializedName("fav_num")
    var favouriteFriendsNum: Int = 0,
    @SerializedName("frd_num")
    var friendsNum: Int = 0
)
