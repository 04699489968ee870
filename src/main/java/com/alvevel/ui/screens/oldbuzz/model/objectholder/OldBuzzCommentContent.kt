/*
 * Copies a BuzzListCommentItem into mutable, non-null fields for a comment row. Null strings
 * become empty strings and the numeric flags are copied as they are.
 */
package com.alvevel.ui.screens.oldbuzz.model.objectholder

import com.alvevel.ui.screens.buzz.model.BuzzListCommentItem

class OldBuzzCommentContent(buzzListCommentItem: BuzzListCommentItem) {
    var userId = ""
    var userName = ""
    var avtId = ""
    var commentValue = ""
    var commentTime = ""
    var isCandelete = -1
    var isApproved = -1
    var numSubComment = 0
    var commentId = ""
    var buzzId = ""
    var gender = 0

    init {
        with(buzzListCommentItem) {
            userId = user_id ?: ""
            userName = user_name ?: ""
            avtId = ava_id ?: ""
            commentValue = cmt_val ?: ""
            commentTime = cmt_time ?: ""
            isCandelete = can_delete
            // The qualified this is needed: inside with, a bare isApproved would refer to the
            // item's own property, not this class's field. The same applies to gender below.
            this@OldBuzzCommentContent.isApproved = this.isApproved
            numSubComment = sub_comment_number
            commentId = cmt_id ?: ""
            this@OldBuzzCommentContent.gender = buzzListCommentItem.gender

        }
    }
}
