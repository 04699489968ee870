/*
 * Copies the like flag, like and comment counts, id and approval state from a list item. A null
 * buzz_id becomes an empty string.
 */
package com.alvevel.ui.screens.oldbuzz.model.objectholder

import com.alvevel.ui.screens.buzz.model.BuzzListItem

class OldBuzzStatics(buzzListItem: BuzzListItem) {
    var isLike = -1
    var buzzId = ""
    var isApproved = -1
    var numLike = 0
    var numComment = 0

    init {
        with(buzzListItem) {
            isLike = is_like
            numLike = like_num
            numComment = cmt_num
            buzzId = buzz_id ?: ""
            // Qualified so that the value is written to this class and not back to the item's own
            // isApproved.
            this@OldBuzzStatics.isApproved = this.isApproved
        }
    }
}
