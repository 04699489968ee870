/*
 * Request body for the list_news_client call, carrying the saved token, a fixed device_type of 1
 * and the gender, where a null gender becomes 0.
 */
package com.alvevel.ui.screens.notification.model.request

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

class ListNewsRequest(gender: Int?) : BaseRequest() {
    @SerializedName("device_type")
    var device_type: Int = 1
    @SerializedName("gender")
    private var gender: Int = 0

    init {
        api = "list_news_client"
        token = UserPrefs.get().token
        this.gender = gender ?: 0
    }
}
