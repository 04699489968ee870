/*
 * Builds a paged list request where the caller picks the endpoint name and skip offset. The page
 * size defaults to ConnectionData.TAKE, and the stored user token is attached on construction.
 */
package com.alvevel.ui.screens.connection.model.request

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.connection.model.ConnectionData

class ConnectionRequest(
    api: String,
    @SerializedName("skip")
    private val skip: Int,
    @SerializedName("take")
    private val take: Int = ConnectionData.TAKE
) : BaseRequest() {

    init {
        this.api = api
        this.token = UserPrefs.get().token
    }

    /**
     * Endpoint names for the api argument; the following and follower lists each also have a
     * review-mode variant.
     */
    companion object {

        const val API_FOOT_PRINT_FOR_ME = "lst_chk_out"
        const val API_FOOT_PRINT_BY_ME = "lst_my_footprint"

        const val API_FOLLOWING = "lst_fav"
        const val API_FOLLOWING_REVIEW_MODE = "lst_fav_alvevel"

        const val API_FOLLOWER = "lst_fvt"
        const val API_FOLLOWER_REVIEW_MODE = "lst_fvt_alvevel"
    }
}
