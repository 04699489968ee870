package com.alvevel.ui.screens.notification.model

import com.google.gson.annotations.SerializedName

/**
 * One entry of the notification list. type says what happened (13: points earned ...); the other
 * fields say who, what and where it leads.
 */
class NotificationItem(
    @SerializedName("noti_type")
    var type: Int = 0,
    @SerializedName("user_id")
    var userId: String? = null,
    @SerializedName("user_name")
    var userName: String? = null,
    @SerializedName("content")
    var content: String? = null,
    @SerializedName("time")
    var time: String? = null,
    @SerializedName("point")
    var point: Int = 0,
    @SerializedName("buzz_id")
    var buzzId: String? = null,
    @SerializedName("img_id")
    var imageId: String? = null,
    @SerializedName("url")
    var url: String? = null,
    @SerializedName("push_id")
    var push_id: String? = null
)
