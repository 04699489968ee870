/*
 * Gson fills this from the JSON keys buzz_id, is_app and comment_app; all three fields are
 * private, so they have no public getters.
 */
package com.alvevel.ui.screens.buzz.model

import com.google.gson.annotations.SerializedName

data class AddBuzzResponse(
    @SerializedName("buzz_id") private val buzzId: String?,
    @SerializedName("is_app") private val isApprove: Int,
    @SerializedName("comment_app") private val comment_app: Int
)
