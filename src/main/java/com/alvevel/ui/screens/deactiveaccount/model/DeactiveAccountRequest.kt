/*
 * Builds the deactivation request body: sets the inherited api and token fields, plus the comment
 * serialized under its own key.
 */
package com.alvevel.ui.screens.deactiveaccount.model

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName

class DeactiveAccountRequest(token: String?, comment: String) : BaseRequest() {
    @SerializedName("cmt")
    private var comment: String? = null

    init {
        api = "de_act"
        this.token = token
        this.comment = comment
    }
}
