/*
 * Builds the mark_reads request carrying a list of ids as frd_id with the stored token, the same
 * shape as the delete request.
 */
package com.alvevel.ui.screens.listconversation.model.request

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

import java.util.ArrayList

class MarkReadsRequest(pUserId: ArrayList<String>) : BaseRequest() {
    @SerializedName("frd_id")
    private val userId: ArrayList<String> = pUserId

    init {
        api = "mark_reads"
        token = UserPrefs.get().token
    }
}
