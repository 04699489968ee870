/*
 * Holds an image buzz built from either a detail response or a list item. The list-item
 * constructor replaces null ids and value with empty strings. The detail constructor copies fields
 * as they are.
 */
package com.alvevel.ui.screens.oldbuzz.model.objectholder

import com.alvevel.ui.screens.buzz.model.BuzzDetailResponse
import com.alvevel.ui.screens.buzz.model.BuzzListItem

class OldBuzzContentImage {
    var isApproved = -1
    var buzzValue = ""
    var buzzId = ""
    var userId = ""
    var caption = ""
    var gender = 0
    var flagApprovedCaption = 0

    constructor(item: BuzzDetailResponse) {
        isApproved = item.isApproved
        buzzValue = item.buzzValue
        buzzId = item.buzzId
        userId = item.userId
        gender = item.gender
        flagApprovedCaption = item.flagApprovedCaption
        caption = item.caption
    }

    constructor(buzzListItem: BuzzListItem) {
        with(buzzListItem) {
            // Qualified targets are needed because the list item has properties with the same
            // names; a bare name inside with would assign the item's own property.
            this@OldBuzzContentImage.isApproved = this.isApproved
            buzzValue = buzz_val ?: ""
            buzzId = buzz_id ?: ""
            userId = user_id ?: ""
            this@OldBuzzContentImage.gender = buzzListItem.gender
            this@OldBuzzContentImage.flagApprovedCaption = buzzListItem.flagApprovedCaption
            this@OldBuzzContentImage.caption = buzzListItem.caption
        }
    }
}
