/*
 * Builds a request for the list_online_alert API call that carries the given token.
 */
package com.alvevel.ui.screens.onlinealertlist.model.request

import com.base.api.BaseRequest

class GetOnlineAlertListRequest(token: String) : BaseRequest() {
    init {
        api = "list_online_alert"
        this.token = token
    }
}
