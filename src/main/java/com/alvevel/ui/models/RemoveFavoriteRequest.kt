/*
 * Request that removes a favorite, identified by the fav_id field.
 */
package com.alvevel.ui.models

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

class RemoveFavoriteRequest(@SerializedName("fav_id") private val userId: String) : BaseRequest() {

    /**
     * Sets the endpoint and the current stored token after BaseRequest's own construction.
     */
    init {
        api = "rmv_fav"
        token = UserPrefs.get().getToken()
    }
}
