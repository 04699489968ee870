package com.alvevel.ui.screens.editprofile.model

import com.alvevel.prefers.UserPrefs
import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName

/**
 * Saves the user's appeal comment. The token is read from UserPrefs when the request is built.
 */
class UpdateAppealCommentRequest(@SerializedName("appeal_comment") var appealComment: String) : BaseRequest() {
    init {
        api = "upd_appeal_comment"
        token = UserPrefs.get().token
    }
}
