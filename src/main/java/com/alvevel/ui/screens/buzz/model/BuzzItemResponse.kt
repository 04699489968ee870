/*
 * Maps one buzz from server JSON through Gson. Its fields mirror BuzzItem one for one, with isLike
 * in place of likeType. None has a default, so every key is expected.
 */
package com.alvevel.ui.screens.buzz.model

import com.google.gson.annotations.SerializedName

class BuzzItemResponse(
        @SerializedName("like_num") val likeNumber: Int,
        @SerializedName("is_app") val isApprove: Int,
        @SerializedName("cmt_num") val commentNumber: Int,
        @SerializedName("buzz_type") val buzzType: Int,
        @SerializedName("is_like") val isLike: Int,
        @SerializedName("user_id") val userId: String,
        @SerializedName("buzz_id") val buzzId: String,
        @SerializedName("buzz_val") val buzzValue: String
)
