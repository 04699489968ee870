/*
 * Holds the appeal comment text and its time as sent by the server; either may be null.
 */
package com.alvevel.ui.models

import com.google.gson.annotations.SerializedName

data class AppealCommentResponse(
        @SerializedName("appeal_comment") var appeal_comment: String? = null,
        @SerializedName("appeal_comment_time") var appeal_comment_time: String? = null
)
