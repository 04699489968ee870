/*
 * Point packet as the server sends it, plus store-side fields (productDetails, price, amount,
 * currency) set after creation. convertedServerPrice turns the server price text into a whole
 * number. The string constructor and toString use Gson, so a packet can be written to JSON and
 * read back.
 */
package com.alvevel.ui.screens.buypoint.model.response

import com.android.billingclient.api.ProductDetails
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

class PointActionPacket(@SerializedName("pck_id") var packageId: String = "",
                        @SerializedName("pri") var serverPrice: String = "",
                        @SerializedName("point") var point: Int = 0,
                        @SerializedName("des") var description: String = "",
                        @SerializedName("text") var text: String = "",
                        @SerializedName("pro_id") var productId: String = "") {
    var productDetails: ProductDetails? = null
    var price: String = ""
    var amount: Double = 0.0
    var currency: String = ""
    /**
     * Starts at 2, and the string constructor leaves it at 2.
     */
    var typePoint = 2

    val convertedServerPrice: Int get() = try {
        if (serverPrice.isNotEmpty()) serverPrice.toInt() else 0
    } catch (e: NumberFormatException) {
        serverPrice.toDouble().toInt()
    }

    // Builds the packet from its JSON form
    constructor(data: String) : this() {
        // Every field is reset first so that anything the parse leaves unset keeps a known
        // default.
        packageId = ""
        serverPrice = ""
        description = ""
        text = ""
        productId = ""
        price = ""
        currency = ""
        typePoint = 2
        // Gson returns null for empty input, so then nothing is copied. productDetails and
        // typePoint are never copied from the parsed object.
        Gson().fromJson(data, PointActionPacket::class.java)?.run {
            this@PointActionPacket.packageId = this.packageId
            this@PointActionPacket.serverPrice = this.serverPrice
            this@PointActionPacket.point = this.point
            this@PointActionPacket.description = this.description
            this@PointActionPacket.text = this.text
            this@PointActionPacket.productId = this.productId
            this@PointActionPacket.price = this.price
            this@PointActionPacket.amount = this.amount
            this@PointActionPacket.currency = this.currency
        }
    }

    /**
     * The JSON written here is the form the string constructor reads.
     */
    override fun toString(): String {
        return Gson().toJson(this)
    }
}
