/*
 * Copies the like flag, like and comment counts, id and approval state from a buzz detail
 * response.
 */
package com.alvevel.ui.screens.oldbuzz.model.objectholder

import com.alvevel.ui.screens.buzz.model.BuzzDetailResponse

class OldBuzzDetailLikeComment {
    var isLike = -1
    var buzzId = ""
    var isApproved = -1
    var numLike = 0
    var numComment = 0

    constructor(buzzDetailResponse: BuzzDetailResponse) {
        isLike = buzzDetailResponse.isLike
        numLike = buzzDetailResponse.likeNumber
        numComment = buzzDetailResponse.commentNumber
        buzzId = buzzDetailResponse.buzzId
        isApproved = buzzDetailResponse.isApproved
    }
}
