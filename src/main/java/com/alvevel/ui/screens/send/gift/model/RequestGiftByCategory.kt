/*
 * Builds the request for the gifts in one category and language, tagged with the get_gift_cat
 * endpoint and the user's stored token.
 */
package com.alvevel.ui.screens.send.gift.model

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

class RequestGiftByCategory(categoryId: String, language: String) : BaseRequest() {
    @SerializedName("cat_id")
    var categoryId = ""
    @SerializedName("language")
    var language = ""
    init {
        this.api = "get_gift_cat"
        // This runs after the empty-string initializers above, so the constructor arguments win.
        this.categoryId = categoryId
        this.language = language
        this.token = UserPrefs.get().token
    }
}
