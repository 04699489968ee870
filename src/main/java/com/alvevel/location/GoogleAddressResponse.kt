/*
 * Gson model for an address lookup reply: a status string plus results, each keeping only its
 * formatted_address.
 */
package com.alvevel.location

import com.google.gson.annotations.SerializedName

class GoogleAddressResponse {
    @SerializedName("results")
    var results: List<Result>? = null

    @SerializedName("status")
    var status: String? = null

    inner class Result {
        @SerializedName("formatted_address")
        var formatted_address: String? = null
    }
}
