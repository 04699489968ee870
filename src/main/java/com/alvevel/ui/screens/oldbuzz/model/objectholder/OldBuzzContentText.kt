/*
 * Holds a text buzz built from a detail response or a list item. Ids become non-null strings.
 */
package com.alvevel.ui.screens.oldbuzz.model.objectholder

import com.alvevel.ui.screens.buzz.model.BuzzDetailResponse
import com.alvevel.ui.screens.buzz.model.BuzzListItem

class OldBuzzContentText {
    var isApproved = -1
    var buzzId = ""
    var userId = ""
    /**
     * Unlike the other fields, the text value stays nullable, so a missing buzz_val is kept as
     * null.
     */
    var buzzValue: String? = null

    constructor(item: BuzzDetailResponse) {
        buzzValue = item.buzzValue
        isApproved = item.isApproved
        userId = item.userId
    }

    constructor(buzzListItem: BuzzListItem) {
        with(buzzListItem) {
            buzzValue = buzz_val
            this@OldBuzzContentText.isApproved = this.isApproved
            buzzId = buzz_id ?: ""
            userId = user_id ?: ""
        }
    }
}
