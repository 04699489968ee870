/*
 * Request for the "del_cmt" api, sending the buzz id and the comment id as buzz_id and cmt_id.
 */
package com.alvevel.ui.screens.buzz.model

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

class DeleteCommentRequest(@SerializedName("buzz_id") private val buzzId: String, @SerializedName("cmt_id") private val commentId: String) : BaseRequest() {

    /**
     * Runs after the constructor properties are stored.
     */
    init {
        api = "del_cmt"
        token = UserPrefs.get().token
    }

}
