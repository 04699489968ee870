/*
 * Builds a request for a reply to a comment, carrying the buzz id, the parent comment id and the
 * text, with the api name and user token set when it is constructed.
 */
package com.alvevel.ui.screens.buzz.model

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

class AddSubCommentRequest(buzzId: String, commentId: String, commentValue: String) :
    BaseRequest() {
    @SerializedName("buzz_id")
    var buzzId: String = buzzId

    @SerializedName("cmt_id")
    var commentId: String = commentId

    /**
     * The text goes under the key value here, while AddCommentRequest sends it as cmt_val.
     */
    @SerializedName("value")
    var commentValue: String = commentValue

    init {
        this.api = "add_sub_comment"
        this.token = UserPrefs.get().token
    }
}
