/*
 * Holds the fields of a call-check response, which Gson fills from JSON using the key named in
 * each SerializedName annotation.
 */
package com.app.charin.newcall.api

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so a key missing from the JSON leaves it null.
 * The JSON keys, not the property names, set the wire format.
 */
data class CheckCallV2Response(
    @SerializedName("sendChatInVideoCall")
    var sendChatInVideoCall: Int? = null,
    @SerializedName("caller_point")
    var callerPoint: Int? = null,
    @SerializedName("receiver_point")
    var receiverPoint: Int? = null,
    @SerializedName("show_diaglog_purchase_point")
    var showDialogPurchasePoint: Boolean? = null,
    @SerializedName("time_to_show_dialog")
    var timeToShowDialog: Int? = null,
    @SerializedName("allow_send_chat_in_video_call")
    var allowSendChatInVideoCall: Boolean? = null,
    @SerializedName("socket_used")
    var socketUsed: String? = null,
    @SerializedName("is_online")
    var isOnline: Boolean? = null
)
