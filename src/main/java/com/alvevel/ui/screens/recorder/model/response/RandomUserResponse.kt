/*
 * Gson model holding the random user id a response returns.
 */
package com.alvevel.ui.screens.recorder.model.response

import com.google.gson.annotations.SerializedName

data class RandomUserResponse(
        @SerializedName("random_apple_user_id")
        var randomAppleUserId: String
)
