/*
 * Request body for the is_show_popup_buy_point call, sending device_type (1 unless given) and a
 * caller-chosen type.
 */
package com.alvevel.ui.screens.buypoint.model.request

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

class CheckShowPopupBuyPointRequest(
    @SerializedName("device_type") var device_type: Int = 1,
    @SerializedName("type") var type: Int
) : BaseRequest() {
    init {
        api = "is_show_popup_buy_point"
        // The token is read once here, so a later change in UserPrefs does not reach an already
        // built request.
        token = UserPrefs.get().token
    }
}
