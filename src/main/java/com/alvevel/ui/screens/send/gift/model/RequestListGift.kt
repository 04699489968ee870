/*
 * Builds a paged request for the whole gift list, using the skip and take values and the language
 * given, tagged with get_all_gift and the stored token.
 */
package com.alvevel.ui.screens.send.gift.model

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

class RequestListGift(skip: Int, take: Int, language: String) : BaseRequest() {
    @SerializedName("skip")
    var skip = 0
    @SerializedName("take")
    var take = 0
    @SerializedName("language")
    var language = ""
    init {
        this.api = "get_all_gift"
        this.skip = skip
        this.take = take
        this.language = language
        // The token is read from UserPrefs when the request is constructed.
        this.token = UserPrefs.get().token
    }
}
