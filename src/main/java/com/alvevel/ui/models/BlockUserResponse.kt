/*
 * Holds the fav_num and frd_num counts of a reply, each defaulting to 0.
 */
package com.alvevel.ui.models

import com.google.gson.annotations.SerializedName

data class BlockUserResponse(
        @SerializedName("fav_num") var favNum: Int = 0,
        @SerializedName("frd_num") var frdNum: Int = 0
)
