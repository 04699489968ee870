/*
 * These request settings fetch the call-waiting settings using the stored user token.
 */
package com.alvevel.ui.screens.callsetting.model.request

import com.base.api.BaseRequest
import com.alvevel.prefers.UserPrefs

class GetCallSettingRequest : BaseRequest() {
    init {
        api = "get_call_waiting"
        token = UserPrefs.get().token
    }
}
