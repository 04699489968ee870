/*
 * Request body for the cnf_purchase_and call, carrying the package id, signature and purchase data
 * of a purchase.
 */
package com.alvevel.ui.screens.buypoint.model.request

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

class ConfirmPurchaseRequest(@SerializedName("pck_id") val packageId: String = "",
                             @SerializedName("signature") val signature: String = "",
                             @SerializedName("pur_data") val purchaseData: String = "",
                            @SerializedName("transaction_id") val transactionId: String? = null) : BaseRequest() {
    init {
        api = "cnf_purchase_and"
        token = UserPrefs.get().token
    }
}
