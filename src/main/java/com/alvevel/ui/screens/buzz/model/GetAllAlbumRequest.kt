/*
 * Request for the "get_all_album" api. The api name and current token go straight to the
 * BaseRequest constructor, so no init block is needed. The five constructor values are written as
 * the JSON fields named in their annotations.
 */
package com.alvevel.ui.screens.buzz.model

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

class GetAllAlbumRequest(@field:SerializedName("time")
                   val time: String,
                   @field:SerializedName("skip")
                   val skip: Int,
                   @field:SerializedName("take")
                   val take: Int,
                   @field:SerializedName("type")
                   val type: Int,
                   @field:SerializedName("random_buzz")
                   val randomBuzzId: String) : BaseRequest("get_all_album", UserPrefs.get().token) {
    /**
     * Named values for the type argument.
     */
    companion object {
        const val ALL_ALBUM = 0
        const val LIKED_ALBUM = 1
        const val MY_ALBUM = 2
    }
}
