/*
 * Holds the poster data shown in a buzz header, copied either from a buzz detail response or from
 * a list item. Both constructors copy avatar, name, user id, distance, region, time, gender and
 * the commented flag. Only the list-item constructor also fills favorite, buzz id, approval and
 * delete selection, so an instance built from a detail response keeps -1, an empty id and false
 * for those.
 */
package com.alvevel.ui.screens.oldbuzz.model.objectholder

import com.alvevel.ui.screens.buzz.model.BuzzDetailResponse
import com.alvevel.ui.screens.buzz.model.BuzzListItem

class OldBuzzUserInfo {
    var userName: String? = null
    var distance: Double = 0.0
    var region: Int = -1
    var isFavorite: Int = -1
    var buzzId: String = ""
    var userId: String? = null
    var isApproved: Int = -1
    var avtId: String? = null
    var buzzTime: String? = null
    var gender: Int = 0
    var isCommented: Boolean = false
    var isSelectToDelete: Boolean = false

    constructor(item: BuzzDetailResponse) {
        avtId = item.avatarId
        userName = item.userName
        userId = item.userId
        distance = item.distance
        region = item.region
        buzzTime = item.buzzTime
        gender = item.gender
        // A null commented flag counts as not commented.
        isCommented = item.isCommented ?: false
    }

    constructor(buzzListItem: BuzzListItem) {
        avtId = buzzListItem.ava_id
        userName = buzzListItem.user_name
        userId = buzzListItem.user_id
        distance = buzzListItem.distance
        region = buzzListItem.region
        buzzTime = buzzListItem.buzz_time
        isFavorite = buzzListItem.is_favorite()
        // A null buzz id becomes an empty string, so buzzId is never null.
        buzzId = buzzListItem.buzz_id ?: ""
        isApproved = buzzListItem.isApproved()
        isSelectToDelete = buzzListItem.select_to_delete
        gender = buzzListItem.gender
        isCommented = buzzListItem.isCommented ?: false
    }
}
