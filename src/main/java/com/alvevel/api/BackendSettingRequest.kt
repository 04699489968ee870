/*
 * Builds a get_backend_setting API request that carries an optional user token.
 */
package com.alvevel.api

import com.base.api.BaseRequest

class BackendSettingRequest(var tokenUser: String? = null) : BaseRequest() {
    init {
        api = "get_backend_setting"
        token = tokenUser
    }
}
