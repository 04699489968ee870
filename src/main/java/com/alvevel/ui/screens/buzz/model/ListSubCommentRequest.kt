/*
 * Request for the "list_sub_comment" api. The skip parameter is a String sent under the time_stamp
 * key.
 */
package com.alvevel.ui.screens.buzz.model

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

class ListSubCommentRequest(

@SerializedName("buzz_id")
var buzzId: String,
cmtId: String?,
@SerializedName("time_stamp")
var skip: String,
@SerializedName("take")
var take: Int) : BaseRequest() {
    /**
     * A null cmtId becomes an empty string, so cmt_id is always written.
     */
    @SerializedName("cmt_id")
    var cmtId: String = cmtId ?: ""

    init {
        token = UserPrefs.get().token
        api = "list_sub_comment"
    }

}
