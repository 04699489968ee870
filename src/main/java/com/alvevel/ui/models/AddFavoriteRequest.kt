/*
 * Builds the add_fav request for one user id, sent as req_user_id with the token read from
 * UserPrefs at construction.
 */
package com.alvevel.ui.models

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

class AddFavoriteRequest(@SerializedName("req_user_id") val userId: String) : BaseRequest() {
    init {
        api = "add_fav"
        token = UserPrefs.get().token
    }
}
