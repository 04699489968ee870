/*
 * Holds reply fields mapped by Gson; only region has a default (0), so building one in code needs
 * every other value given.
 */
package com.alvevel.ui.models

import com.google.gson.annotations.SerializedName

data class AddFavoriteResponse(
        @SerializedName("region") var region: Int = 0,
        @SerializedName("appearance_time") var appearanceTime: String,
        @SerializedName("age") var age: Int,
        @SerializedName("gender") var gender: Int,
        @SerializedName("job") var job: Int,
        @SerializedName("type_of_man") var typeOfMan: String
)
