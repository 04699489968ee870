/*
 * Request body for the log_before_purchase call, naming the package and a device type of 1 by
 * default.
 */
package com.alvevel.ui.screens.buypoint.model.request

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

class LogPurchaseRequest(@SerializedName("pck_id") val packageId: String = "",
                         @SerializedName("device_type")
                 val deviceType: Int = 1) : BaseRequest() {
    init {
        // The reply is read as LogPurchaseResponse, whose transaction_id fits the optional field
        // of ConfirmPurchaseRequest.
        api = "log_before_purchase"
        token = UserPrefs.get().token
    }
}
