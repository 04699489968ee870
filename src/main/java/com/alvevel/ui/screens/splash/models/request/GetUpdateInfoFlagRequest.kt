/*
 * Request for get_update_info_flag that sets the inherited api and token fields.
 */
package com.alvevel.ui.screens.splash.models.request

import com.base.api.BaseRequest

class GetUpdateInfoFlagRequest(pToken : String) : BaseRequest() {

    init {
        api = "get_update_info_flag"
        token = pToken
    }

}
