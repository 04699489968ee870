/*
 * Builds the request body that saves four notification settings, serialized by Gson under the
 * server's keys and sent as noti_set with the stored user token.
 */
package com.alvevel.ui.screens.notificationsetting.models

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

class RequestSaveNotificationSetting(
        @SerializedName("andg_alt") var alertSetting: Int,
        @SerializedName("noti_buzz") var buzzNotification: Int,
        @SerializedName("noti_chk_out") var checkoutSetting: Int,
        @SerializedName("chat") var chatSetting: Int
) : BaseRequest() {

    init {
        api = "noti_set"
        token = UserPrefs.get().token
    }
}
