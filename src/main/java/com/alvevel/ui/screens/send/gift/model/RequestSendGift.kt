/*
 * Builds the request that sends one gift to one receiver, naming the send_gift endpoint and
 * attaching the current token from UserPrefs.
 */
package com.alvevel.ui.screens.send.gift.model

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

class RequestSendGift(giftId: String, receiverId: String) : BaseRequest() {
    @SerializedName("gift_id")
    var giftId = ""
    @SerializedName("rcv_id")
    var receiverId = ""
    init {
        this.api = "send_gift"
        this.giftId = giftId
        this.receiverId = receiverId
        this.token = UserPrefs.get().token
    }
}
