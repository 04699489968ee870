/*
 * Gson body for the update_memo call: sends frd_id and memo, with the token read from UserPrefs
 * when the request is built.
 */
package com.alvevel.ui.screens.chat.models

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

class UpdateMemoRequest (
    @SerializedName("frd_id")
    private val userId: String,
    @SerializedName("memo")
    private val memo: String
) : BaseRequest() {

    init {
        this.token = UserPrefs.get().token
        this.api = "update_memo"
    }
}
