/*
 * Request bodies for the notification list. Every constructor sets the saved token and take, and
 * time_stamp is sent only when it is given. Passing onlyLike as true switches the call to
 * get_like_notification.
 */
package com.alvevel.ui.screens.notification.model.request

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

// MARK - Get List Notification Request
class NotificationRequest : BaseRequest {

    @SerializedName("time_stamp")
    private var time_stamp: String? = null
    @SerializedName("take")
    private var take: Int = 0

    constructor(take: Int) {
        api = "lst_noti"
        token = UserPrefs.get().token
        this.take = take
    }

    constructor(time_stamp: String, take: Int) {
        api = "lst_noti"
        token = UserPrefs.get().token
        this.time_stamp = time_stamp
        this.take = take
    }
    /**
     * The constructors without onlyLike behave like these with onlyLike false.
     */
    constructor(take: Int, onlyLike: Boolean) {
        if(onlyLike) {
            api = "get_like_notification"
        } else {
            api = "lst_noti"
        }
        token = UserPrefs.get().token
        this.take = take
    }

    constructor(time_stamp: String, take: Int, onlyLike: Boolean) {
        if(onlyLike) {
            api = "get_like_notification"
        } else {
            api = "lst_noti"
        }
        token = UserPrefs.get().token
        this.time_stamp = time_stamp
        this.take = take
    }
}
