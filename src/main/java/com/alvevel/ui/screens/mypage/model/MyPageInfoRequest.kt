/*
 * Builds a request for the get_my_page_inf API that carries the given token.
 */
package com.alvevel.ui.screens.mypage.model

import com.base.api.BaseRequest

class MyPageInfoRequest (token: String?): BaseRequest() {
    init {
        this.token = token
        this.api = "get_my_page_inf"
    }
}
