/*
 * Builds a request that carries a buzz id and comment text under the keys buzz_id and cmt_val,
 * with the api name fixed when it is constructed.
 */
package com.alvevel.ui.screens.buzz.model

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

class AddCommentRequest(buzzId: String, commentValue: String) :
    BaseRequest() {

    @SerializedName("buzz_id")
    var buzzId: String = buzzId

    @SerializedName("cmt_val")
    var commentValue: String = commentValue

    init {
        this.api = "add_cmt_version_2"
        // The token is read once, at construction, so a later change in UserPrefs is not reflected
        // in an object that already exists.
        this.token = UserPrefs.get().token
    }
}
