/*
 * Builds the lst_blk request with the stored session token and the skip and take paging values.
 */
package com.alvevel.ui.screens.footprint.model.request

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

class BlockedUsersListRequest(skip: Int, take: Int) : BaseRequest() {
    @SerializedName("skip")
    private var skip = 0

    @SerializedName("take")
    private var take = 0

    init {
        api = "lst_blk"
        token = UserPrefs.get().token
        // The this qualifier targets the properties, which the constructor parameters of the same
        // name shadow.
        this.skip = skip
        this.take = take
    }
}
