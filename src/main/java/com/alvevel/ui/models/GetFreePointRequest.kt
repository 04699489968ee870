/*
 * Request for add_point_tutorial that takes no parameters and carries the token stored in
 * UserPrefs.
 */
package com.alvevel.ui.models

import com.base.api.BaseRequest
import com.alvevel.prefers.UserPrefs

class GetFreePointRequest : BaseRequest() {
    init {
        api = "add_point_tutorial"
        token = UserPrefs.get().token
    }
}
