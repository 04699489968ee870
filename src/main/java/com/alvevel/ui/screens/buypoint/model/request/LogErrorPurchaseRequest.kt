/*
 * Request body for the log_android_error_transaction call, sending two lists of PointActionPacket
 * under separate keys next to the product id, package id, signature and purchase data.
 */
package com.alvevel.ui.screens.buypoint.model.request

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.buypoint.model.response.PointActionPacket

import java.util.ArrayList

class LogErrorPurchaseRequest(
        @SerializedName("google_point_packages")
        val googlePointPacket: ArrayList<PointActionPacket>,
        @SerializedName("server_point_packages")
        val serverPointPacket: ArrayList<PointActionPacket>,
        @SerializedName("product_id")
        val productId: String = "",
        @SerializedName("package_id") val packageId: String = "",
        @SerializedName("signature") val signature: String = "",
        @SerializedName("purchase_data") val purchaseData: String = "") : BaseRequest() {
    init {
        api = "log_android_error_transaction"
        token = UserPrefs.get().token
    }
}
