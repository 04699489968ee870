/*
 * Holds a reply parsed by Gson. Several fields have no default, so there is no no-arg constructor;
 * Gson then usually builds the object without running the constructor. A missing key can therefore
 * leave a non-null type such as appearanceTime holding null.
 */
package com.alvevel.ui.screens.buzz.model

import com.google.gson.annotations.SerializedName

data class AddCommentResponse(
    @SerializedName("cmt_id")
    var commentId: String? = "",

    @SerializedName("point")
    var point: Int = 0,

    @SerializedName("is_app")
    var isApproved: Int = 1,

    @SerializedName("comment_buzz_point")
    var commentPoint: Int = 0,

    @SerializedName("region")
    var region: Int = 0,

    @SerializedName("appearance_time")
    var appearanceTime: String,

    @SerializedName("age")
    var age: Int,

    @SerializedName("gender")
    var gender: Int,

    @SerializedName("job")
    var job: Int,

    @SerializedName("type_of_man")
    var typeOfMan: String
)
