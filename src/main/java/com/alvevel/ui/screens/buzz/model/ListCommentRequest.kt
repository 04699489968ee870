/*
 * Request for the "lst_cmt" api that pages through one buzz's comments by skip and take.
 */
package com.alvevel.ui.screens.buzz.model

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

class ListCommentRequest(@SerializedName("buzz_id") var buzzId: String, @SerializedName("skip") var skip: Int, @SerializedName("take") var take: Int) : BaseRequest() {

    /**
     * Sets the token and api after the constructor properties are stored.
     */
    init {
        token = UserPrefs.get().token
        api = "lst_cmt"
    }

}
