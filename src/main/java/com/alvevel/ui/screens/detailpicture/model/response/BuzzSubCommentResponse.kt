/*
 * Gson model for one reply in the sub_comment array of BuzzCommentResponse, holding the author's
 * details, the reply text and its time.
 */
package com.alvevel.ui.screens.detailpicture.model.response

import com.google.gson.annotations.SerializedName

/**
 * The text and time keys are "value" and "time", not the cmt_ keys the parent comment uses.
 */
class BuzzSubCommentResponse(
    @SerializedName("sub_comment_id")
    var sub_comment_id: String = "",

    @SerializedName("can_delete")
    var canDelete: Boolean = false,

    @SerializedName("user_id")
    var userId: String = "",

    @SerializedName("user_name")
    var userName: String = "",

    @SerializedName("ava_id")
    var avatarId: String = "",

    @SerializedName("gender")
    var gender: Int = 0,

    @SerializedName("value")
    var value: String = "",

    @SerializedName("time")
    var time: String = "",

    @SerializedName("is_online")
    var isOnline: Boolean = false,

    @SerializedName("is_app")
    var isApproved: Int = 0,

    @SerializedName("applicationName")
    var applicationName: String = ""
)
