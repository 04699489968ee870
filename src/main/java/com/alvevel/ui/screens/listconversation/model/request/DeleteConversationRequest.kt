/*
 * Builds the del_conversations request carrying a list of ids, serialized as frd_id, along with
 * the stored token.
 */
package com.alvevel.ui.screens.listconversation.model.request

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

import java.util.ArrayList

class DeleteConversationRequest(pUserId: ArrayList<String>) : BaseRequest() {

    @SerializedName("frd_id")
    private val userId: ArrayList<String> = pUserId

    init {
        api = "del_conversations"
        token = UserPrefs.get().token
    }
}
