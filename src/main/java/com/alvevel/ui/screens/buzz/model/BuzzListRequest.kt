/*
 * Builds the body for the "get_buzz" call. Gson writes each field under its annotated key. Either
 * constructor also sets api, token and userId, taking token and userId from UserPrefs when the
 * object is built.
 */
package com.alvevel.ui.screens.buzz.model

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

class BuzzListRequest : BaseRequest {

    @SerializedName("req_user_id")
    private var userId: String? = null

    @SerializedName("buzz_kind")
    private var buzzKind: Int = 0

    @SerializedName("long")
    private var lon: Double = 0.0

    @SerializedName("lat")
    private var lat: Double = 0.0

    @SerializedName("skip")
    private var skip: Int = 0

    @SerializedName("take")
    private var take: Int = 0

    constructor(
        buzzKind: Int, lon: Double, lat: Double, skip: Int,
        take: Int
    ) {
        api = "get_buzz"
        token = UserPrefs.get().token
        userId = UserPrefs.get().userId
        this.buzzKind = buzzKind
        this.lon = lon
        this.lat = lat
        this.skip = skip
        this.take = take
    }

    /**
     * Shorter form without location, so lon and lat keep their 0.0 defaults and are still
     * serialized as 0.0.
     */
    constructor(buzzKind: Int, skip: Int, take: Int) {
        api = "get_buzz"
        token = UserPrefs.get().token
        userId = UserPrefs.get().userId
        this.buzzKind = buzzKind
        this.skip = skip
        this.take = take
    }

    /**
     * Named values for the buzzKind argument.
     */
    companion object {
        const val USER = 0
        const val LOCAL = 1
        const val FRIENDS = 2
        const val FAVORITES = 3
    }
}
