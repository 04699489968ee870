/*
 * One row from the blocked-users list as Gson reads it; fields missing from the JSON keep these
 * defaults, so a missing is_blocked reads as blocked.
 */
package com.alvevel.ui.screens.footprint.model.response

import com.google.gson.annotations.SerializedName

data class BlockedUserItem(
    @SerializedName("user_id")
    var user_id: String? = null,
    @SerializedName("user_name")
    var user_name: String? = null,
    @SerializedName("ava_id")
    var ava_id: String? = null,
    @SerializedName("age")
    var age: Int = 0,
    @SerializedName("gender")
    var gender: Int = 0,
    @SerializedName("is_blocked")
    var is_blocked: Boolean = true,
)
