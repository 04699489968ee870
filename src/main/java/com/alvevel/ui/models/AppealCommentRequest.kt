/*
 * Builds the get_appeal_comment request, which carries only the stored user token.
 */
package com.alvevel.ui.models

import com.base.api.BaseRequest
import com.alvevel.prefers.UserPrefs

class AppealCommentRequest : BaseRequest() {
    init {
        api = "get_appeal_comment"
        token = UserPrefs.get().token
    }
}
