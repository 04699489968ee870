/*
 * Request body for the lst_action_point_pck_version_2 call; unless overridden it sends pro_type 1
 * and action_type 9.
 */
package com.alvevel.ui.screens.buypoint.model.request

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

class ListPointActionPacketVer2Request(
    @SerializedName("pro_type") val proType: Int = 1,
    @SerializedName("action_type") val actionType: Int = 9
) : BaseRequest() {
    init {
        api = "lst_action_point_pck_version_2"
        token = UserPrefs.get().token
    }
}
