/*
 * Request for the "del_buzz" api, sending the buzz id as buzz_id.
 */
package com.alvevel.ui.screens.buzz.model

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

class DeleteBuzzRequest(@SerializedName("buzz_id") var buzzId: String) : BaseRequest() {

    /**
     * The token is read from UserPrefs when the object is built, not when it is sent.
     */
    init {
        token = UserPrefs.get().token
        api = "del_buzz"
    }

}
