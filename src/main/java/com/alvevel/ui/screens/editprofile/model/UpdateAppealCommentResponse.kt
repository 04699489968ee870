package com.alvevel.ui.screens.editprofile.model

import com.google.gson.annotations.SerializedName

/**
 * isReviewed: the comment waits for review and is not shown yet; appealComment is the comment
 * now in force.
 */
class UpdateAppealCommentResponse {
    @SerializedName("appeal_comment")
    var appealComment: String? = null

    @SerializedName("is_reviewed")
    var isReviewed: Boolean = false
}
