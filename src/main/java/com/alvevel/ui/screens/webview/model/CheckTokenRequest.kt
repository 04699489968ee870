/*
 * Builds the request that sends a token to the check_token API.
 */
package com.alvevel.ui.screens.webview.model

import com.base.api.BaseRequest

class CheckTokenRequest ( token : String? ) : BaseRequest() {
    init {
        api = "check_token"
        this.token = token
    }
}
