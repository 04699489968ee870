/*
 * Request for the "delete_sub_comment" api that names the sub-comment by three ids: its buzz, its
 * parent comment and its own id.
 */
package com.alvevel.ui.screens.buzz.model

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

class DeleteSubCommentRequest(

    @SerializedName("buzz_id")
    var buzzId: String,
    @SerializedName("cmt_id")
    var commentId: String,
    @SerializedName("sub_comment_id") var subCommentId: String
) : BaseRequest() {

    /**
     * The token comes from UserPrefs when the object is built.
     */
    init {
        api = "delete_sub_comment"
        token = UserPrefs.get().token
    }

}
