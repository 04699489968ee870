/*
 * Receives the detail of one buzz from JSON through Gson, covering the post, its author, location,
 * counters and an optional comment list. The class has a no-argument constructor, so the defaults
 * below stay whenever a key is absent.
 */
package com.alvevel.ui.screens.buzz.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class BuzzDetailResponse {

    @SerializedName("buzz_id")
    var buzzId: String = ""
    @SerializedName("buzz_type")
    var buzzType: Int = -1

    @SerializedName("buzz_time")
    var buzzTime: String? = null

    @SerializedName("buzz_val")
    var buzzValue: String = ""

    /**
     * This flag defaults to 1, while the other Int codes here default to 0 or -1.
     */
    @SerializedName("is_app")
    var isApproved: Int = 1


    @SerializedName("user_id")
    var userId: String = ""

    @SerializedName("user_name")
    var userName: String = ""

    @SerializedName("ava_id")
    var avatarId: String = ""

    @SerializedName("gender")
    var gender: Int = -1

    @SerializedName("lat")
    var latitude: Double = 0.0

    /**
     * The JSON key "long" fills this field.
     */
    @SerializedName("long")
    var longtitude: Double = 0.0

    @SerializedName("region")
    var region: Int = -1

    @SerializedName("dist")
    var distance: Double = 0.0

    @SerializedName("seen_num")
    var seenNumber: Int = 0
    @SerializedName("like_num")
    var likeNumber: Int = 0
    @SerializedName("cmt_num")
    var commentNumber: Int = 0
    @SerializedName("comment_buzz_point")
    var commentBuzzPoint: Int = 0

    @SerializedName("application_name")
    var application: String = ""

    /**
     * Nullable, so a missing is_commented stays distinct from false.
     */
    @SerializedName("is_commented")
    var isCommented: Boolean? = null

    @SerializedName("is_online")
    var isOnline: Boolean = false

    @SerializedName("caption_approve_flag")
    var flagApprovedCaption: Int = 0

    @SerializedName("caption")
    var caption: String = ""

    /**
     * is_like arrives as an Int, unlike is_online, which is a Boolean.
     */
    @SerializedName("is_like")
    var isLike: Int = 0

    /**
     * Stays null, not empty, when the reply has no comment key.
     */
    @SerializedName("comment")
    var listComment: ArrayList<BuzzListCommentItem>? = null

}
