/*
 * Builds the conversation-list API request with page size, filter and the stored token. It chooses
 * the review-mode endpoint when asked.
 */
package com.alvevel.ui.screens.listconversation.model.request

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

class ConversationRequest(
    @SerializedName("take")
    private var take: Int, @SerializedName("filter") private var filter: String,
    isInReviewMode: Boolean = false
) : BaseRequest() {

    /**
     * Stays empty unless the secondary constructor supplies a value.
     */
    @SerializedName("time_stamp")
    private var timeStamp: String = ""

    init {
        api = if (isInReviewMode)
            "list_conversation_alvevel"
        else
            "list_conversation"
        token = UserPrefs.get().token
    }

    constructor(
        pTimeStamp: String,
        pTake: Int,
        filter: String,
        isInReviewMode: Boolean = false
    ) : this(
        pTake,
        filter, isInReviewMode
    ) {
        // Runs after the primary constructor and init block, so api and token are already set.
        timeStamp = pTimeStamp
    }
}
