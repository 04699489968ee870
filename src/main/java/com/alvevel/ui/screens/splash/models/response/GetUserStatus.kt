/*
 * Holds user_status, which stays 0 when absent, matching the DEACTIVE constant below.
 */
package com.alvevel.ui.screens.splash.models.response

import com.google.gson.annotations.SerializedName

class GetUserStatus {
    @SerializedName("user_status")
    var userStatus: Int = 0

    companion object {
        val DEACTIVE = 0
        val ACTIVE = 1
        val INACTIVE = -1
    }
}
