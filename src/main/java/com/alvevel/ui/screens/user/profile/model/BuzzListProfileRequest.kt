/*
 * Builds a paged buzz list request for one user: Gson writes the user id, skip, take and a fixed
 * buzz_kind of 0.
 */
package com.alvevel.ui.screens.user.profile.model

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

class BuzzListProfileRequest(
        @SerializedName("req_user_id") private val userId: String,
        @SerializedName("skip")        private val skip: Int,
        @SerializedName("take")        private val take: Int
) : BaseRequest() {

        init {
                api     = "get_buzz"
                // The token is read once at construction, so a later change in UserPrefs does not
                // reach an existing request.
                token   = UserPrefs.get().token
        }

        @SerializedName("buzz_kind")
        private val buzzKind: Int = 0
}
