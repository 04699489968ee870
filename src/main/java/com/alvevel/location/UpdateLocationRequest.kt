/*
 * Request for the upd_loc api that sends coordinates under the JSON keys long and lat. The stored
 * user token is read once when the request is constructed.
 */
package com.alvevel.location

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

class UpdateLocationRequest(longitude: Double, latitude: Double) : BaseRequest() {
    @SerializedName("long")
    private val lon: Double = longitude

    @SerializedName("lat")
    private val lat: Double = latitude

    init {
        token = UserPrefs.get().token
        api = "upd_loc"
    }
}
