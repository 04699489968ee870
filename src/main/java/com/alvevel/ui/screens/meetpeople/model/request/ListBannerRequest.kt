package com.alvevel.ui.screens.meetpeople.model.request

import com.alvevel.prefers.UserPrefs
import com.base.api.BaseRequest

/**
 * The banners above the people list. The token is read from UserPrefs when the request is built.
 */
class ListBannerRequest : BaseRequest() {
    init {
        api = "list_banner"
        token = UserPrefs.get().token
    }
}
