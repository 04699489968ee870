/*
 * Gson model for one comment on a picture, carrying the author's details, the comment text and
 * time, and its replies as BuzzSubCommentResponse objects in subComments. Every parameter has a
 * default, so Kotlin emits a no-argument constructor for Gson and a missing JSON key keeps its
 * default.
 */
package com.alvevel.ui.screens.detailpicture.model.response

import com.google.gson.annotations.SerializedName

/**
 * Here can_delete and is_app are read as Int, while BuzzSubCommentResponse reads can_delete as a
 * Boolean, so the two classes cannot share a mapping.
 */
class BuzzCommentResponse(
    @SerializedName("sub_comment_number")
    var subCommentNumber: Int = 0,

    @SerializedName("sub_comment_point")
    var subCommentPoint: Int = 0,

    @SerializedName("can_delete")
    var canDelete: Int = 0,

    @SerializedName("cmt_id")
    var commentId: String = "",

    @SerializedName("user_id")
    var userId: String = "",

    @SerializedName("user_name")
    var userName: String = "",

    @SerializedName("ava_id")
    var avatarId: String = "",

    @SerializedName("gender")
    var gender: Int = 0,

    @SerializedName("cmt_val")
    var commentValue: String = "",

    @SerializedName("cmt_time")
    var commentTime: String = "",

    @SerializedName("is_online")
    var isOnline: Boolean = false,

    @SerializedName("is_app")
    var isApproved: Int = 0,

    @SerializedName("applicationName")
    var applicationName: String = "",

    @SerializedName("sub_comment")
    var subComments: ArrayList<BuzzSubCommentResponse> = arrayListOf()
)
