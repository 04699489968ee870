/*
 * Builds the request that logs which tutorial page the user opened, tagged with a fixed
 * application name.
 */
package com.alvevel.ui.screens.tutorial

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

class AccessedPagesRequest(page: Int) : BaseRequest() {

    @SerializedName("page")
    var page = 0

    @SerializedName("application")
    var application = ""

    init {
        token = UserPrefs.get().token
        api = "log_user_accessed_page"
        // The constructor parameter shadows the property, so this. is needed.
        this.page = page
        this.application = "Alvevel"
    }
}
