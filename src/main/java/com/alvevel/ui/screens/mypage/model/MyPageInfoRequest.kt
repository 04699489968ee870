package com.alvevel.ui.screens.mypage.model

import com.base.api.BaseRequest

/**
 * Every request carries this fixed API name; a null token is passed through unchanged.
 */
class MyPageInfoRequest (token: String?): BaseRequest() {
    init {
        setToken(token)
        setApi("get_my_page_inf")
    }
}
