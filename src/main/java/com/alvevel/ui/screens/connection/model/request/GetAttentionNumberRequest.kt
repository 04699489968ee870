/*
 * Request with no parameters beyond a fixed endpoint name and the stored user token.
 */
package com.alvevel.ui.screens.connection.model.request

import com.base.api.BaseRequest
import com.alvevel.prefers.UserPrefs

class GetAttentionNumberRequest : BaseRequest() {

    init {
        this.api = "get_att_num"
        this.token = UserPrefs.get().token
    }
}
