/*
 * Holds the server's reply after a sub-comment is added, read by Gson through the SerializedName
 * keys, which differ from the Kotlin names.
 */
package com.alvevel.ui.screens.buzz.model

import com.google.gson.annotations.SerializedName

/**
 * Only the first five fields have defaults, so Kotlin callers must pass the rest.
 */
data class AddSubCommentResponse(
    @SerializedName("sub_comment_id") var subCommentId: String? = "",
    @SerializedName("point") var point: Int = 0,
    @SerializedName("is_app") var isApproved: Int = 1,
    @SerializedName("sub_comment_point") var subCommentPoint: Int = 0,
    @SerializedName("region") var region: Int = 0,
    @SerializedName("appearance_time") var appearanceTime: String,
    @SerializedName("age") var age: Int,
    @SerializedName("gender") var gender: Int,
    @SerializedName("job") var job: Int,
    @SerializedName("type_of_man") var typeOfMan: String
)
