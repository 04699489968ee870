/*
 * Request body for the search_by_name API: the constructor arguments are copied into the
 * Gson-serialized fields user_name, skip and take, while api and token are set on BaseRequest.
 */
package com.alvevel.ui.screens.searchbyname.model.request

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName

public class SearchByNameRequest(token: String, name: String, skip: Int, take: Int) : BaseRequest() {
    @SerializedName("user_name")
    var name = ""

    @SerializedName("skip")
    var skip = 0

    @SerializedName("take")
    var take = 0

    init {
        this.api = "search_by_name"
        this.token = token

        this.name = name
        this.skip = skip
        this.take = take
    }
}
